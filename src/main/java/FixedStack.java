/**
 * Keeps ints in a fixed-size array as a last-in-first-out stack: push fills the next free slot and
 * returns false when full, and pop returns the top item, or -1 when empty.
 */
public final class FixedStack  {
	private int capacity;
	private int size;
	private int[] items;

	public FixedStack(int stackCapacity) {
		items = new int[stackCapacity];
		capacity = stackCapacity;
		size = 0;
	}

	public final boolean push(int item) {
		if (size < capacity) {
			items[size] = item;
			++size;

			return true;
		}
		// On overflow the size is clamped to the last slot.
		size = capacity - 1;
		System.err.println("FixedStack overflow");

		return false;
	}

	public final int pop() {
		if (size > 0) {
			--size;
			return items[size];
		}

		size = 0;
		return -1;
	}
}
