/**
 * Shock unit (creep type 2).
 */
final class ShockUnit extends Unit {
    /**
     * Damage mask.
     */
    private static byte mask[][] = {
        {1, 1, 1},
        {1, 1, 1},
        {1, 1, 1}
    };

    /**
     * Constructor.
     * @param map Owner map
     * @param slot Unit slot
     * @param owner Owner
     */
    public ShockUnit(GameMap map, int slot, Faction owner) {
        super(map, slot, owner, -1, 122);
        // Shock unit type
        type = 2;
        waitTime = GameConfig.shockUnitWaitTime;
        movement.speedLevel = GameConfig.shockUnitSpeedLevel;
        range = 1;
    }

    /**
     * Perform attack.
     * @return Loop perform state flag
     */
    public final boolean doAttack() {
        // Always take a step
        movement.tick();

        // Update frames parameters
        if (movement.state == 4) {
            if (movement.frame < movement.walkRunStarts[movement.direction] + movement.walkRunLength - 1) {
                if (movement.frameTimer-- <= 0) {
                    movement.frameTimer = movement.frameDelay;
                    movement.frame++;
                }
            } else {
                movement.frame = movement.walkRunStarts[movement.direction];
            }
        }

        int target = findTarget();
        if (target >= 0) {
            int minx = gridPos.x - 1;
            int miny = gridPos.y - 1;
            int maxx = gridPos.x + 1;
            int maxy = gridPos.y + 1;

            map.spawnEffect(22, 2, pixelPos.x, pixelPos.y);

            for (int x = minx; x <= maxx; x++) {
                for (int y = miny; y <= maxy; y++) {
                    int found = GameMap.unitAt(x, y);
                    if (found >= 0) {
                        GameMap.units[found].receiveHit(owner, owner.powerByType[type], -1);
                    }
                }
            }

            return false;
        }
        return true;
    }

    /**
     * Get current range/damage map.
     * @return Array
     */
    public final byte[][] getRangeMap() {
        return mask;
    }

    /**
     * Maximum health level (overiden).
     * @return Metric
     */
    protected final int getMaxHealth() {
        return owner.healthByType[type];
    }
}
