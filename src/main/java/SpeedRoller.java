/**
 * Unit of type 3 that moves and fires on a timer. Each doAttack tick advances the movement and the
 * gun, keeps or re-acquires a target, and queues an attack through the map once waitLeft has run
 * down. A fixed 15 by 15 table serves as its range map. Maximum health comes from the owner's
 * per-type health array.
 */
final class SpeedRoller extends Unit {

    /**
     * All instances share this table, and getRangeMap returns it directly. Cells of -1 fill the 5
     * by 5 block in the middle; every other cell holds a value from 0 to 15.
     */
    private static byte[][] rangeTable = new byte[][]{
        {6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10},
        {6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10},
        {6, 6, 6, 6, 7, 7, 8, 8, 8, 9, 9, 10, 10, 10, 10},
        {5, 5, 6, 6, 6, 7, 7, 8, 9, 9, 10, 10, 10, 11, 11},
        {5, 5, 5, 6, 6, 7, 7, 8, 9, 9, 10, 10, 11, 11, 11},
        {5, 5, 5, 5, 5, -1, -1, -1, -1, -1, 11, 11, 11, 11, 11},
        {4, 4, 4, 5, 5, -1, -1, -1, -1, -1, 11, 11, 12, 12, 12},
        {4, 4, 4, 4, 4, -1, -1, -1, -1, -1, 12, 12, 12, 12, 12},
        {4, 4, 4, 3, 3, -1, -1, -1, -1, -1, 13, 13, 12, 12, 12},
        {3, 3, 3, 3, 3, -1, -1, -1, -1, -1, 13, 13, 13, 13, 13},
        {3, 3, 3, 2, 2, 1, 1, 0, 15, 15, 14, 14, 13, 13, 13},
        {3, 3, 2, 2, 2, 1, 1, 0, 15, 15, 14, 14, 14, 13, 13},
        {2, 2, 2, 2, 1, 1, 0, 0, 0, 15, 15, 14, 14, 14, 14},
        {2, 2, 2, 1, 1, 1, 0, 0, 0, 15, 15, 15, 14, 14, 14},
        {2, 2, 2, 1, 1, 1, 0, 0, 0, 15, 15, 15, 14, 14, 14}
    };

    public SpeedRoller(GameMap map, int slot, Faction faction) {
        super(map, slot, faction, 121, 120);
        this.type = 3;
        this.waitTime = GameConfig.speedRollerWaitTime;
        this.range = 7;
        this.movement.speedLevel = GameConfig.speedRollerSpeedLevel;
    }

    @Override
    public final boolean doAttack() {
        this.movement.tick();
        this.gun.advance();
        if (this.targetSlot >= 0) {
            if (this.isInRange(this.targetSlot)) {
                if (this.canShootAt(this.targetSlot)) {
                    this.attackTarget(this.targetSlot, 0);
                    // A target whose owner matches this unit's is dropped, so the next tick
                    // searches again.
                    if (this.targetSlot >= 0 && GameMap.units[this.targetSlot].owner == this.owner) {
                        this.targetSlot = -1;
                    }
                }
            } else {
                this.targetSlot = this.findTarget();
            }
        } else {
            int candidate;
            if ((candidate = this.findTarget()) >= 0) {
                if (this.canShootAt(candidate)) {
                    this.attackTarget(candidate, 0);
                    this.targetSlot = candidate;
                }
            } else {
                // With no target, the gun turns to the movement direction times 4; for example,
                // direction 3 aims it at 12.
                this.gun.moveTo((byte) (this.movement.direction << 2));
            }
        }
        return true;
    }

    @Override
    public final boolean attackTarget(int targetIndex, int power) {
        if (targetIndex < 0) {
            return false;
        }
        Unit target = GameMap.units[targetIndex];
        // An attack is queued only when waitLeft is zero or below. The method returns true either
        // way, so callers cannot tell whether a shot was queued.
        if (this.waitLeft <= 0) {
            this.map.queueAttack(this, target, (byte) 0);
            this.waitLeft = GameConfig.speedRollerWaitTime;
        }
        return true;
    }

    @Override
    public final byte[][] getRangeMap() {
        return rangeTable;
    }

    @Override
    protected final int getMaxHealth() {
        return this.owner.healthByType[this.type];
    }
}
