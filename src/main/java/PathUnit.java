import javax.microedition.lcdui.Graphics;

/**
 * Path shooter.
 */
public final class PathUnit extends Unit {
    /**
     * Frame of the base sprite for the ground under the unit.
     */
    private int baseFrame;
    /**
     * Highest health reached.
     */
    private int peakHealth;
    /**
     * Range map (range 3).
     */
    public static byte[][] shapes3 = {
        {-1, 7, 7, 8, 9, 9, -1},
        {5, 6, 7, 8, 9, 10, 11},
        {5, 5, 6, 8, 10, 11, 11},
        {4, 4, 4, -1, 12, 12, 12},
        {3, 3, 2, 0, 14, 13, 13},
        {3, 2, 1, 0, 15, 14, 13},
        {-1, 1, 1, 0, 15, 15, -1}
    };
    /**
     * Range map (range 4).
     */
    public static byte[][] shapes4 = {
        {-1, -1, -1, 7, 8, 9, -1, -1, -1},
        {-1, 6, 7, 7, 8, 9, 9, 10, -1},
        {-1, 5, 6, 7, 8, 9, 10, 11, -1},
        {5, 5, 5, 6, 8, 10, 11, 11, 11},
        {4, 4, 4, 4, -1, 12, 12, 12, 12},
        {3, 3, 3, 2, 0, 14, 13, 13, 13},
        {-1, 3, 2, 1, 0, 15, 14, 13, -1},
        {-1, 2, 1, 1, 0, 15, 15, 14, -1},
        {-1, -1, -1, 1, 0, 15, -1, -1, -1}
    };
    /**
     * Range map (range 5).
     */
    public static byte[][] shapes5 = {
        {-1, -1, -1, -1, 8, 8, 8, -1, -1, -1, -1},
        {-1, -1, 6, 7, 7, 8, 9, 9, 10, -1, -1},
        {-1, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1},
        {-1, 5, 5, 6, 7, 8, 9, 10, 11, 11, -1},
        {4, 5, 5, 5, 6, 8, 10, 11, 11, 11, 12},
        {4, 4, 4, 4, 4, -1, 12, 12, 12, 12, 12},
        {4, 3, 3, 3, 2, 0, 14, 13, 13, 13, 12},
        {-1, 3, 3, 2, 1, 0, 15, 14, 13, 13, -1},
        {-1, 2, 2, 1, 1, 0, 15, 15, 14, 14, -1},
        {-1, -1, 2, 1, 1, 0, 15, 15, 14, -1, -1},
        {-1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1}
    };
    /**
     * Range map (range 6).
     */
    public static byte[][] shapes6 = {
        {-1, -1, -1, -1, -1, 8, 8, 8, -1, -1, -1, -1, -1},
        {-1, -1, -1, 8, 8, 8, 8, 8, 8, 8, -1, -1, -1},
        {-1, -1, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1, -1},
        {-1, 5, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1, -1},
        {-1, 4, 5, 5, 6, 7, 8, 9, 10, 11, 11, 11, -1},
        {4, 4, 5, 5, 5, 6, 8, 10, 11, 11, 11, 12, 12},
        {4, 4, 4, 4, 4, 4, -1, 12, 12, 12, 12, 12, 12},
        {4, 4, 3, 3, 3, 2, 0, 14, 13, 13, 13, 12, 12},
        {-1, 4, 3, 3, 2, 1, 0, 15, 14, 13, 13, 13, -1},
        {-1, 5, 2, 2, 1, 1, 0, 15, 15, 14, 14, 12, -1},
        {-1, -1, 2, 2, 1, 1, 0, 15, 15, 14, 14, -1, -1},
        {-1, -1, -1, 1, 0, 0, 0, 0, 0, 15, -1, -1, -1},
        {-1, -1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1, -1}
    };

    /**
     * Constructor.
     * @param pmap Owner map
     * @param pcell Cell index
     * @param pfaction Owner
     */
    public PathUnit(GameMap pmap, int pcell, Faction pfaction) {
        super(pmap, pcell, pfaction, 9, -1);
        type = 10;
        health = GameConfig.pathUnitHealth;
        peakHealth = health;
    }

    /**
     * Place unit.
     * @param x Cell position
     * @param y Cell position
     * @param pay Buid mode (check resources, etc.)
     * @return Successful placement
     */
    public final boolean spawnAt(int x, int y, boolean pay) {
        int cell = GameMap.unitAt(x, y);
        if ((cell == -1) && map.isTowerPad(x, y)) {
            if (pay) {
                if (owner.getResources() < GameConfig.pathUnitPrice / (GameState.values[24] + 1)) {
                    return false;
                }
                // Pay-out
                owner.spendResources(GameConfig.pathUnitPrice / (GameState.values[24] + 1));
            }

            // Actor data
            attackPower = GameConfig.pathUnitPower;
            waitTime = GameConfig.pathUnitWaitTime;
            range = 3 + GameState.values[23];

            Draw.bufferValid = false;
            attackPrice = GameConfig.pathUnitPrice / (GameState.values[24] + 1);
            ratePrice = GameConfig.pathUnitPrice / (GameState.values[24] + 1);
            rangePrice = GameConfig.pathUnitPrice / (GameState.values[24] + 1);

            rangeLevel = GameState.values[23];
            this.rateLevel = 0;
            attackLevel = 0;
            // Base frame for the ground here
            baseFrame = Unit.baseFrameAt(x, y);
            super.tryPlace(x, y);
            return true;
        }
        return false;
    }

    /**
     * Perform attack.
     * @return Loop perform state flag
     */
    protected final boolean doAttack() {
        // Always take a step
        gun.advance();

        // Track peak health
        if (health > peakHealth) {
            peakHealth = health;
        }

        if (waitLeft > 0) {
            waitLeft--;
        }

        if (targetSlot >= 0) {
            if (isInRange(targetSlot) && GameMap.units[targetSlot].alive) {
                if (this.canShootAt(targetSlot)) {
                    attackTarget(targetSlot, attackPower);
                }
            } else {
                targetSlot = findTarget();
            }
        } else {
            targetSlot = findTarget();
        }
        return true;
    }

    /**
     * Attack target unit.
     * @param target Unit to attack
     * @param power Attack power
     * @return Attack flag
     */
    protected final boolean attackTarget(int target, int power) {
        if ((target >= 0) && (GameMap.units[target].type == 2)) {
            // Double power against type 2 units
            power += power;
        }
        if (super.attackTarget(target, power)) {
            map.spawnEffect(14, 2,
                pixelPos.x + offsetX[gun.position], pixelPos.y + offsetY[gun.position]);
        }

        return true;
    }

    /**
     * Get range/damage map.
     * @return Array
     */
    protected final byte[][] getRangeMap() {
        switch (range) {
            case 3:
                return shapes3;
            case 4:
                return shapes4;
            case 5:
                return shapes5;
            case 6:
                return shapes6;
            default:
                return shapes3;
        }
    }

    /**
     * Render drawable unit.
     * @param g Graphics
     */
    public final void paint(Graphics g) {
        int cy = pixelPos.y - Camera.viewRect.top;
        int cx = pixelPos.x - Camera.viewRect.left;
        paintBase(g, this, baseFrame);
        gun.draw(g, cx, cy);
        paintHealthBar(g, cx, cy);
    }

    /**
     * Maximum tower health level.
     * @return Metric
     */
    protected final int getMaxHealth() {
        return peakHealth;
    }
}
