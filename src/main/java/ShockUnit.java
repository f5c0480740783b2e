/**
 * Shock tower.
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
     * @param pmap Owner map
     * @param pcell Cell index
     * @param pfaction Owner
     */
    public ShockUnit(GameMap pmap, int pcell, Faction pfaction) {
        super(pmap, pcell, pfaction, -1, 122);
        // Shock tower type
        type = 2;
        waitTime = GameConfig.turnChance;
        movement.speedLevel = GameConfig.escapeChance;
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
            if (movement.frame < movement.framePositions[movement.direction] + movement.frameStep - 1) {
                if (movement.frameTimer-- <= 0) {
                    movement.frameTimer = movement.frameDelay;
                    movement.frame++;
                }
            } else {
                movement.frame = movement.framePositions[movement.direction];
            }
        }

        int cell = findTarget();
        if (cell >= 0) {
            int minx = gridPos.x - 1;
            int miny = gridPos.y - 1;
            int maxx = gridPos.x + 1;
            int maxy = gridPos.y + 1;

            map.handleInput(22, 2, pixelPos.x, pixelPos.y);

            for (int x = minx; x <= maxx; x++) {
                for (int y = miny; y <= maxy; y++) {
                    int c = GameMap.unitAt(x, y);
                    if (c >= 0) {
                        GameMap.units[c].receiveHit(owner, owner.buildRanges[type], -1);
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
     * Maximum tower health level (overiden).
     * @return Metric
     */
    protected final int getMaxHealth() {
        return owner.buildTimes[type];
    }
}
