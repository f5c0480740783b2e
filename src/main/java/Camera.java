/**
 * Tracks the visible window over one attached GameMap. attach sets the scroll limits and snaps to the
 * top-left; setPosition and scrollBy pick a target clamped to those limits; update eases viewRect
 * toward that target each tick. Positions are also kept in fixed point with three fractional bits
 * in scrollOffset, so easing can move by fractions of a pixel. After every move, the tile ranges
 * to draw, the pixel offset of the first tile and a widened mapRect are recomputed. An axis whose
 * map fits on screen is centred and locked.
 */
public final class Camera {

    private static GameMap owner;

    private static Point2 scrollOffset;

    private static Point2 targetPos;

    public static Rect viewRect;

    public static Rect tileRange;

    public static Rect limits;

    public static Rect mapRect;

    public static int offsetX;
    public static int offsetY;

    private static boolean lockX = false;
    private static boolean lockY = false;

    private static boolean settled;

    public static boolean minimapShown = false;

    /**
     * Sets a clamped target without snapping, so update moves the view there over several ticks.
     */
    public static final void lookAt(int x, int y, boolean allowPartial) {
        setPosition(x, y, true, false);
    }

    public static final void setPosition(int targetX, int targetY, boolean clamp, boolean snap) {

        if (owner == null)
            return;

        // A locked axis keeps its current view position, whatever target is passed.
        if (lockX)
            targetX = viewRect.left;
        if (lockY)
            targetY = viewRect.top;

        if (clamp) {
            if (targetX < limits.left && !lockX)
                targetX = limits.left;
            else if (targetX > limits.right && !lockX)
                targetX = limits.right;

            if (targetY < limits.top && !lockY)
                targetY = limits.top;
            else if (targetY > limits.bottom && !lockY)
                targetY = limits.bottom;
        }

        targetPos.x = targetX;
        targetPos.y = targetY;

        // Snapping moves the view at once and resets the fixed-point offset to match, so x 40
        // becomes 320 and later easing starts from the new spot.
        if (snap) {
            viewRect.setBounds(targetX, targetY, targetX + Screen.width, targetY + Screen.height);
            scrollOffset.x = targetX << 3;
            scrollOffset.y = targetY << 3;
            updateHorizontalRange();
            updateVerticalRange();
        }
    }

    public static final void scrollBy(int dx, int dy) {
        if (owner == null) return;

        if (lockX) dx = 0;
        if (lockY) dy = 0;

        setPosition(viewRect.left + dx, viewRect.top + dy, true, true);
        Draw.bufferValid = false;
    }

    public static final void attach(GameMap map) {

        owner = map;
        offsetY = 0;
        offsetX = 0;
        scrollOffset = new Point2();
        targetPos = new Point2();
        viewRect = new Rect();
        tileRange = new Rect();
        mapRect = new Rect();
        limits = new Rect();

        lockX = false;
        lockY = false;

        // The scroll range leaves a one-tile margin on each side: the view's left edge may go from
        // tileSize to the map width minus the screen width minus tileSize.
        limits.setBounds(GameMap.tileSize, GameMap.tileSize,
                owner.scrollArea.right - Screen.width - GameMap.tileSize,
                owner.scrollArea.bottom - Screen.height - GameMap.tileSize);

        setPosition(GameMap.tileSize, GameMap.tileSize, false, true);

        // When the map is narrower than that range, it is centred and X is locked: screen 176 and
        // map 128 give x = -(88 - 64) = -24.
        if (limits.width <= 0) {
            setPosition(-((Screen.width >> 1) - (owner.scrollArea.width >> 1)), GameMap.tileSize, false, true);
            lockX = true;
        }
        if (limits.height <= 0) {
            setPosition(GameMap.tileSize, -((Screen.height >> 1) - (owner.scrollArea.height >> 1)), false, true);
            lockY = true;
        }

        Draw.bufferValid = false;
    }

    private static final void updateHorizontalRange() {

        // Adds one column of margin beyond the visible ones on each side. With tileSize 16 and
        // view left 40, left becomes 1 and offsetX is 16 - 40 = -24.
        tileRange.left = viewRect.left / GameMap.tileSize - 1;
        tileRange.right = tileRange.left + Screen.width / GameMap.tileSize + 3;

        if (tileRange.left < 0) {
            tileRange.left = 0;
        }
        if (tileRange.right >= GameMap.bounds.right) {
            tileRange.right = GameMap.bounds.right - 1;
        }

        offsetX = tileRange.left * GameMap.tileSize - viewRect.left;
        mapRect.left = viewRect.left - 30;
        mapRect.right = viewRect.right;
    }

    private static final void updateVerticalRange() {

        tileRange.top = viewRect.top / GameMap.tileSize - 1;
        tileRange.bottom = tileRange.top + Screen.height / GameMap.tileSize + 3;

        if (tileRange.top < 0) {
            tileRange.top = 0;
        }
        if (tileRange.bottom >= GameMap.bounds.bottom) {
            tileRange.bottom = GameMap.bounds.bottom - 1;
        }

        offsetY = tileRange.top * GameMap.tileSize - viewRect.top;
        mapRect.top = viewRect.top - 30;
        mapRect.bottom = viewRect.bottom;
    }

    public static final void update() {

        settled = true;

        if (viewRect.left != targetPos.x && !lockX) {

            // Moves an eighth of the remaining fixed-point distance per tick, so target 80 from 0
            // gives left 10, then 18, and so on. When the eighth rounds to zero, the rest is added
            // so the view lands exactly.
            int fixedTarget = targetPos.x << 3;
            int step = (fixedTarget - scrollOffset.x) >> 3;

            if (step != 0) {
                scrollOffset.x += step;
                viewRect.left = scrollOffset.x >> 3;
            } else {
                int remainder = fixedTarget - scrollOffset.x;
                scrollOffset.x += remainder;
                viewRect.left = scrollOffset.x >> 3;
            }

            viewRect.right = viewRect.left + Screen.width;
            updateHorizontalRange();
            // settled stays true only for a tick in which neither axis moved.
            settled = false;
        }

        if (viewRect.top != targetPos.y && !lockY) {

            int fixedTarget = targetPos.y << 3;
            int step = (fixedTarget - scrollOffset.y) >> 3;

            if (step != 0) {
                scrollOffset.y += step;
                viewRect.top = scrollOffset.y >> 3;
                viewRect.bottom = viewRect.top + Screen.height;
            } else {
                int remainder = fixedTarget - scrollOffset.y;
                scrollOffset.y += remainder;
                viewRect.top = scrollOffset.y >> 3;
            }

            viewRect.bottom = viewRect.top + Screen.height;
            updateVerticalRange();
            settled = false;
        }
    }

    public static final boolean isReady() {
        return settled;
    }
}
