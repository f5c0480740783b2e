import javax.microedition.lcdui.Graphics;

public final class SelectionMarker {
	private Rect bounds;
	private boolean filled = false;

	public SelectionMarker(Rect bounds) {
		this.bounds = bounds;
	}

	public final void draw(Graphics g) {
		if( bounds.width >= Draw.getWidth(79) ) {
			Draw.drawSprite( g, 79, 0, bounds.left, bounds.top );
			if( filled )
				Draw.drawSprite( g, 81, 0, bounds.left, bounds.top );
		} else {
			Draw.drawSprite( g, 125, 0, bounds.left, bounds.top );
			if( filled )
				Draw.drawSprite( g, 126, 0, bounds.left + 1, bounds.top + 1 );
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
