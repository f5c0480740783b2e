import javax.microedition.lcdui.Graphics;

/**
 * Draws a star outline at a rectangle's top-left corner, adds the fill on top when it is set, and
 * hit-tests against that same rectangle. The large sprites are used when the rectangle is at least
 * as wide as the large outline; otherwise the small ones are used, with the small fill drawn one
 * pixel in from the corner.
 */
public final class SelectionMarker {
	private Rect bounds;
	private boolean filled = false;

	/**
	 * The given Rect is kept by reference, so later changes to it move the marker and its hit
	 * area.
	 */
	public SelectionMarker(Rect bounds) {
		this.bounds = bounds;
	}

	public final void draw(Graphics g) {
		if( bounds.width >= Draw.getWidth(Draw.IMG_STAR_CONTOUR) ) {
			Draw.drawSprite( g, Draw.IMG_STAR_CONTOUR, 0, bounds.left, bounds.top );
			if( filled )
				Draw.drawSprite( g, Draw.IMG_STAR_FILL, 0, bounds.left, bounds.top );
		} else {
			Draw.drawSprite( g, Draw.IMG_STAR_CONTOUR_SMALL, 0, bounds.left, bounds.top );
			if( filled )
				Draw.drawSprite( g, Draw.IMG_STAR_FILL_SMALL, 0, bounds.left + 1, bounds.top + 1 );
		}

	}

	public final void setFilled(boolean filled) {
		this.filled = filled;
	}

	public final boolean contains(int x, int y) {
		if (this.bounds.containsXY(x, y))
			return true;
		return false;
	}
}
