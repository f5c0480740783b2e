/**
 * An integer rectangle whose left and top edges are inside it and whose right and bottom edges are
 * not. width, height and the center are derived from the edges only by the constructor and
 * setBounds; writing the public edge fields directly leaves them stale.
 */
public final class Rect {
	public int left, right, top, bottom;
	public int width, height;
	private Point2 center;

	public Rect() {
		left = right = top = bottom = height = width = 0;
		center = new Point2(0, 0);
	}

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.height = this.bottom - this.top;
		this.width = this.right - this.left;
		
		// Halving uses a shift, which rounds down: left 10 with width 21 gives a center x of 10 +
		// 10 = 20.
		this.center = new Point2(this.left + (this.width >> 1), this.top + (this.height >> 1) );
	}

	public final boolean containsXY(int px, int py) {
		// For example, with left 0 and right 10, x = 9 is inside and x = 10 is not.
		if (px - this.left >= 0 && px - this.right < 0 && py - this.top >= 0 && py - this.bottom < 0)
			return true;
		
		return false;
	}

	public final boolean containsPoint(Point2 point) {
		if (point.x - this.left >= 0 && point.x - this.right < 0 && point.y - this.top >= 0 && point.y - this.bottom < 0)
			return true;
		return false;
	}

	public final void setBounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.height = this.bottom - this.top;
		this.width = this.right - this.left;
		
		// The existing center object is updated in place rather than replaced.
		this.center.x = this.left + (this.width >> 1);
		this.center.y = this.top + (this.height >> 1);
	}

	public final void reset() {
		this.left = this.right = this.top = this.bottom = height = width = 0;
		center.reset();
	}
}
