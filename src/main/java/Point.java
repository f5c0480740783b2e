public final class Point  {
	int x;
	int y;
	int offsetX;
	int offsetY;

    public Point (int nx, int ny) {
		x = nx;
		y = ny;
	}
}
