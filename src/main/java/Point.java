/**
 * Pairs integer x and y; drawX and drawY start at zero.
 */
public final class Point  {
	int x;
	int y;
	int drawX;
	int drawY;

    public Point (int nx, int ny) {
		x = nx;
		y = ny;
	}
}
