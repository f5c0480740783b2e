/**
 * Mutable integer x/y pair whose setters change it in place, so every holder of the same instance
 * sees the change.
 */
public final class Point2
{
    int x;
    int y;

    public Point2()
    {
        x = 0;
        y = 0;
    }

    public Point2(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void set(int newX, int newY)
    {
        x = newX;
        y = newY;
    }

    public final void reset()
    {
        x = 0;
        y = 0;
    }
}
