import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Taps reach the screen in front: one on "press a key" goes on like a key, and on the
 * main menu a first tap on an entry selects it, a second one opens it.
 */
public class TapTest {
	@Test
	public void tapsReachTheScreenInFront() {
		Phone.start();
		Phone.choose(100);
		Phone.awaitState(65693, 20000);
		Phone.tap(120, 160);
		Phone.awaitState(-133431266, 20000);

		Phone.await("the menu laid out", new Phone.Condition() {
			public boolean holds() {
				// the game thread fills the entries of a new menu one by one
				MenuItem[] items = GameMenu.items;
				return (items != null) && (items.length > 0) && (items[items.length - 1] != null)
						&& (GameMenu.findItem(2) != null) && (GameMenu.scrollY == GameMenu.scrollTarget);
			}
		}, 5000);
		final MenuItem options = GameMenu.findItem(2);
		int x = options.posX;
		int y = GameMenu.scrollY + options.posY + (options.height >> 1);
		Phone.tap(x, y);
		Phone.await("the tapped entry selected", new Phone.Condition() {
			public boolean holds() {
				return options.selected;
			}
		}, 5000);
		assertEquals(-133431266, GameState.state);
		Phone.tap(x, y);
		Phone.awaitState(-134217696, 5000);
	}
}
