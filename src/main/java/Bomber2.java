/*
 * Runs a bomber strike: when started while a unit of another faction is on the grid, it enters
 * from a random map edge and flies a straight line toward one enemy-occupied cell. Each tick moves
 * it one step along that line and hits any live unit in the tile beneath it. `start()` must run
 * first, because it calls `planRoute()`, which fills `startPoint`, `endPoint`, the deltas,
 * `stepSize` and `frameIndex`, and it creates `position`. `tick()` and `draw()` then read those
 * fields, and `stop()` ends the run by zeroing `bombsLeft`.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Bomber2 extends BaseUnit
{
    /**
     * Number of moves (and bomb drops) in one run; it also divides the route length in
     * `planRoute`, so it must be non-zero there or the division throws `ArithmeticException`.
     */
    private int stepCount;
    /**
     * Counts down once per tick from `stepCount`; `tick` stops moving when it reaches 0.
     */
    private int bombsLeft;
    private Point2 startPoint;
    private Point2 endPoint;
    private int deltaX;
    private int deltaY;
    /**
     * Current pixel position, created only in `start` after a route is planned, so `draw` and
     * `tick` depend on `start` having succeeded.
     */
    private Point2 position;
    /**
     * Signed pixel distance moved per tick along whichever axis has the larger delta.
     */
    private int stepSize;
    private int tileX;
    private int tileY;
    /**
     * Sprite frame chosen from the flight direction, passed straight to `Draw.drawSprite`.
     */
    private int frameIndex;

    public Bomber2(int stepCount, int cooldown, Faction owner, GameMap map)
    {
        super(cooldown, owner, map);
        this.stepCount = stepCount;
    }

    protected final void start()
    {
        // Set to 1 when any occupied cell belongs to a unit of another faction; without such a
        // unit nothing is started.
        int enemyFound = 0;
        // Check if any targetable units exist
        for (int x = 0; x < GameMap.unitGrid.length; x++)
        {
            for (int y = 0; y < GameMap.unitGrid[x].length; y++)
            {
                if (GameMap.unitGrid[x][y] != -1 && GameMap.units[GameMap.unitGrid[x][y]].owner.id != owner.id)
                {
                    enemyFound = 1;
                }
            }
        }
        // Starts only from a fresh state (`ticks == 0`), so calling `start` again after ticking
        // has begun does nothing.
        if (ticks == 0 && enemyFound != 0)
        {
            Midlet.sendFlurryEvent(
                "BOMBING",
                new StringBuffer().append("Map \u2116").append(Integer.toString(GameMap.mapId)).toString(),
                new StringBuffer().append("Wave \u2116").append(Integer.toString(Stage.level)).toString()
            );
            super.start();
            // Refills the drop counter before planning, so each run makes exactly `stepCount`
            // moves unless stopped.
            bombsLeft = stepCount;
            planRoute();
            position = new Point2(startPoint.x, startPoint.y);
        }
    }

    protected final boolean tick()
    {
        // The base tick runs first so `isRunning()` reflects its updated state.
        super.tick();
        if (isRunning())
        {
            if (bombsLeft > 0)
            {
                // Steps along the dominant axis and derives the other coordinate from the line,
                // which keeps steep routes from jumping several pixels per tick in y.
                if (Math.abs(deltaX) >= Math.abs(deltaY))
                {
                    position.set(position.x + stepSize, interpolate(position.x + stepSize, startPoint.x, startPoint.y, endPoint.x, endPoint.y));
                }
                else
                {
                    position.set(interpolateInverse(position.y + stepSize, startPoint.x, startPoint.y, endPoint.x, endPoint.y), position.y + stepSize);
                }
                // Pixel-to-tile conversion; since `stepSize` was enlarged by 2 the bomber
                // overshoots the end point, so the tile may fall outside the grid.
                tileX = position.x / GameMap.tileSize;
                tileY = position.y / GameMap.tileSize;
                Unit unit;
                // Bounds check against the grid before indexing; `unitGrid[0].length` is used as
                // the height for every column.
                if (tileX >= 0 && tileX < GameMap.unitGrid.length && tileY >= 0 && tileY < GameMap.unitGrid[0].length && GameMap.unitGrid[tileX][tileY] != -1)
                {
                    unit = GameMap.units[GameMap.unitGrid[tileX][tileY]];
                    if (unit.alive)
                    {
                        // Each step deals 100 to whatever live unit occupies the tile, whichever
                        // faction owns it.
                        unit.receiveHit(owner, 100, -1);
                    }
                }
                // Returns true for every step taken; after the last drop, later ticks return
                // false.
                bombsLeft--;
                return true;
            }
            return false;
        }
        return false;
    }

    protected final void stop()
    {
        super.stop();
        // Clearing the counter makes any later `tick` return false even if the base state still
        // reports running.
        bombsLeft = 0;
    }

    private void planRoute()
    {
        int startX;
        int startY;
        startX = startY = 0;
        int edge = 0;
        Random random = new Random();

        // Edge 0 is x=0, 1 is x=map width, 2 is y=0, 3 is y=map height, with the other coordinate
        // random in pixels across that side.
        switch (edge = random.nextInt(4))
        {
            case 0:
                startX = 0;
                startY = random.nextInt(GameMap.tileFlags[0].length * GameMap.tileSize);
                break;

            case 1:
                startX = GameMap.tileFlags.length * GameMap.tileSize;
                startY = random.nextInt(GameMap.tileFlags[0].length * GameMap.tileSize);
                break;

            case 2:
                startY = 0;
                startX = random.nextInt(GameMap.tileFlags.length * GameMap.tileSize);
                break;

            case 3:
                startY = GameMap.tileFlags[0].length * GameMap.tileSize;
                startX = random.nextInt(GameMap.tileFlags.length * GameMap.tileSize);
                break;

            default:
                break;
        }
        startPoint = new Point2(startX, startY);
        // Picks, among cells holding another faction's unit, the one with the smallest value in
        // that unit's own faction `homeDistances` table; ties keep the first found in column
        // order.
        int bestDist = Integer.MAX_VALUE;
        int targetCellX = 0;
        int targetCellY = 0;
        boolean found = false;
        Faction faction;
        for (int i = 0; i < GameMap.unitGrid.length; i++)
        {
            for (int j = 0; j < GameMap.unitGrid[i].length; j++)
            {
                if (GameMap.unitGrid[i][j] != -1 && (faction = GameMap.units[GameMap.unitGrid[i][j]].owner).id != owner.id && bestDist > faction.homeDistances[i][j])
                {
                    bestDist = faction.homeDistances[i][j];
                    targetCellX = i;
                    targetCellY = j;
                    found = true;
                }
            }
        }
        int endX;
        int endY;
        endX = endY = 0;
        int px;
        int py;
        int targetPixelX;
        int targetPixelY;
        px = py = targetPixelX = targetPixelY = 0;
        if (found)
        {
            px = startPoint.x;
            py = startPoint.y;
            // The target is the top-left pixel of the chosen cell, not its centre.
            targetPixelX = targetCellX * GameMap.tileSize;
            targetPixelY = targetCellY * GameMap.tileSize;
            endX = targetCellX * GameMap.tileSize;
            endY = targetCellY * GameMap.tileSize;

            switch (edge)
            {
                case 0:
                {
                    // Entering from the left, extends the line to the right edge and clamps the
                    // crossing y to the map; x is then recomputed from that clamped y so the end
                    // stays on the line.
                    int crossY = interpolate(GameMap.tileFlags.length * GameMap.tileSize, px, py, targetPixelX, targetPixelY);
                    if (crossY > GameMap.tileFlags[0].length * GameMap.tileSize)
                    {
                        endY = GameMap.tileFlags[0].length * GameMap.tileSize;
                    }
                    else
                    if (crossY < 0)
                    {
                        endY = 0;
                    }
                    else
                    {
                        endY = crossY;
                    }
                    endX = interpolateInverse(endY, px, py, targetPixelX, targetPixelY);
                    break;
                }

                case 1:
                {
                    // Same as the left-edge case but extended to x=0 for a bomber entering from
                    // the right.
                    int crossY = interpolate(0, px, py, targetPixelX, targetPixelY);
                    if (crossY > GameMap.tileFlags[0].length * GameMap.tileSize)
                    {
                        endY = GameMap.tileFlags[0].length * GameMap.tileSize;
                    }
                    else
                    if (crossY < 0)
                    {
                        endY = 0;
                    }
                    else
                    {
                        endY = crossY;
                    }
                    endX = interpolateInverse(endY, px, py, targetPixelX, targetPixelY);
                    break;
                }

                case 2:
                {
                    // Entering from the top, finds where the line reaches the bottom edge, clamps
                    // x to the map width, then derives y from the clamped x.
                    int crossX = interpolateInverse(GameMap.tileFlags[0].length * GameMap.tileSize, px, py, targetPixelX, targetPixelY);
                    if (crossX > GameMap.tileFlags.length * GameMap.tileSize)
                    {
                        endX = GameMap.tileFlags.length * GameMap.tileSize;
                    }
                    else
                    if (crossX < 0)
                    {
                        endX = 0;
                    }
                    else
                    {
                        endX = crossX;
                    }
                    endY = interpolate(endX, px, py, targetPixelX, targetPixelY);
                    break;
                }

                case 3:
                {
                    // Same as the top-edge case but extended to y=0 for a bomber entering from the
                    // bottom.
                    int crossX = interpolateInverse(0, px, py, targetPixelX, targetPixelY);
                    if (crossX > GameMap.tileFlags.length * GameMap.tileSize)
                    {
                        endX = GameMap.tileFlags.length * GameMap.tileSize;
                    }
                    else
                    if (crossX < 0)
                    {
                        endX = 0;
                    }
                    else
                    {
                        endX = crossX;
                    }
                    endY = interpolate(endX, px, py, targetPixelX, targetPixelY);
                    break;
                }
            }
        }
        else
        {
            // With no target, the bomber flies horizontally at its start y to the opposite side;
            // any non-zero startX goes to x=0.
            if (startX == 0)
            {
                endX = GameMap.tileFlags.length * GameMap.tileSize;
                endY = startY;
            }
            else
            {
                endX = 0;
                endY = startY;
            }
        }
        endPoint = new Point2(endX, endY);
        deltaX = endPoint.x - startPoint.x;
        deltaY = endPoint.y - startPoint.y;
        // Example: `deltaX` = 300, `deltaY` = 40, `stepCount` = 10 gives 300/10 = 30, then 32, so
        // 10 steps cover 320 pixels and pass the end point.
        if (Math.abs(deltaX) >= Math.abs(deltaY))
        {
            stepSize = deltaX / stepCount;
            // A quotient of 0 (route shorter than `stepCount`) takes the else branch and becomes
            // -2.
            if (stepSize > 0)
            {
                stepSize = stepSize + 2;
            }
            else
            {
                stepSize = stepSize - 2;
            }
        }
        else
        {
            stepSize = deltaY / stepCount;
            if (stepSize > 0)
            {
                stepSize = stepSize + 2;
            }
            else
            {
                stepSize = stepSize - 2;
            }
        }
        int fdx = deltaX;
        int fdy = deltaY;
        int direction;
        // Chooses a frame by quadrant and slope: a major axis more than twice the minor uses one
        // frame, more than five times uses the pure-axis frame. For example, fdx=100 and fdy=30
        // gives 100>60 but not >150, so 13.
        if (fdx > 0 && fdy > 0)
        {
            if (Math.abs(fdx) > Math.abs(fdy) << 1)
            {
                if (Math.abs(fdx) > Math.abs(fdy) * 5)
                {
                    direction = 12;
                }
                else
                {
                    direction = 13;
                }
            }
            else
            if (Math.abs(fdy) > Math.abs(fdx) << 1)
            {
                if (Math.abs(fdy) > Math.abs(fdx) * 5)
                {
                    direction = 0;
                }
                else
                {
                    direction = 15;
                }
            }
            else
            {
                direction = 14;
            }
        }
        else
        if (fdx < 0 && fdy > 0)
        {
            if (Math.abs(fdx) > Math.abs(fdy) << 1)
            {
                if (Math.abs(fdx) > Math.abs(fdy) * 5)
                {
                    direction = 4;
                }
                else
                {
                    direction = 3;
                }
            }
            else
            if (Math.abs(fdy) > Math.abs(fdx) << 1)
            {
                if (Math.abs(fdy) > Math.abs(fdx) * 5)
                {
                    direction = 0;
                }
                else
                {
                    direction = 1;
                }
            }
            else
            {
                direction = 2;
            }
        }
        else
        if (fdx < 0 && fdy < 0)
        {
            if (Math.abs(fdx) > Math.abs(fdy) << 1)
            {
                if (Math.abs(fdx) > Math.abs(fdy) * 5)
                {
                    direction = 4;
                }
                else
                {
                    direction = 5;
                }
            }
            else
            if (Math.abs(fdy) > Math.abs(fdx) << 1)
            {
                if (Math.abs(fdy) > Math.abs(fdx) * 5)
                {
                    direction = 8;
                }
                else
                {
                    direction = 7;
                }
            }
            else
            {
                direction = 6;
            }
        }
        else
        if (fdx > 0 && fdy < 0)
        {
            if (Math.abs(fdx) > Math.abs(fdy) << 1)
            {
                if (Math.abs(fdx) > Math.abs(fdy) * 5)
                {
                    direction = 12;
                }
                else
                {
                    direction = 11;
                }
            }
            else
            if (Math.abs(fdy) > Math.abs(fdx) << 1)
            {
                if (Math.abs(fdy) > Math.abs(fdx) * 5)
                {
                    direction = 8;
                }
                else
                {
                    direction = 9;
                }
            }
            else
            {
                direction = 10;
            }
        }
        else
        {
            // Any zero delta, such as a purely horizontal route, lands here and uses frame 0.
            direction = 0;
        }
        frameIndex = direction;
    }

    private static int interpolate(int x, int x1, int y1, int x2, int y2)
    {
        // Returns the y on the line through (x1,y1)-(x2,y2) at the given x, using integer division
        // that truncates toward zero; for example, x=50 on (0,0)-(100,40) gives 20.
        if (x2 != x1)
        {
            return (x - x1) * (y2 - y1) / (x2 - x1) + y1;
        }
        // A vertical line has no division; the full rise is multiplied in instead.
        return (x - x1) * (y2 - y1) + y1;
    }

    private static int interpolateInverse(int y, int x1, int y1, int x2, int y2)
    {
        if (y2 != y1)
        {
            // Mirror of `interpolate`, giving x at a given y, with the same fallback when y1
            // equals y2.
            return (y - y1) * (x2 - x1) / (y2 - y1) + x1;
        }
        return (y - y1) * (x2 - x1) + x1;
    }

    public final void draw(Graphics g)
    {
        // Centres the sprite on `position` and shifts it by the camera's top-left to get screen
        // coordinates.
        Draw.drawSprite(
            g,
            Draw.IMG_BOMBER,
            frameIndex,
            position.x - Draw.getWidth(Draw.IMG_BOMBER) / 2 - Camera.viewRect.left,
            position.y - Draw.getHeight(Draw.IMG_BOMBER) / 2 - Camera.viewRect.top
        );
    }
}
