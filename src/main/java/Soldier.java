/**
 * A Unit of type 0 that shoots whatever findTarget() yields, deals eight times the power to type 4
 * units and spawns a muzzle effect when the base attack reports success. doAttack() keeps
 * targetSlot while the target stays in range, and replaces it otherwise. getRangeMap() returns a
 * fixed 11x11 table, and maximum health comes from the owner's healthByType for this type.
 */
final class Soldier extends Unit
{
    private static byte[][] RANGE_TABLE;
    
    static {
        // 11x11 grid with 0 in the centre cell [5][5]; every other cell holds a value from 0 to
        // 15, or -1 for the cut-off corners.
        Soldier.RANGE_TABLE = new byte[][] {{-1, -1, -1, -1, 8, 8, 8, -1, -1, -1, -1}, {-1, -1, 6, 7, 7, 8, 9, 9, 10, -1, -1}, {-1, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1}, {-1, 5, 5, 6, 7, 8, 9, 10, 11, 11, -1}, {4, 5, 5, 5, 6, 8, 10, 11, 11, 11, 12}, {4, 4, 4, 4, 4, 0, 12, 12, 12, 12, 12}, {4, 3, 3, 3, 2, 0, 14, 13, 13, 13, 12}, {-1, 3, 3, 2, 1, 0, 15, 14, 13, 13, -1}, {-1, 2, 2, 1, 1, 0, 15, 15, 14, 14, -1}, {-1, -1, 2, 1, 1, 0, 15, 15, 14, -1, -1}, {-1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1}};
    }
    
    public Soldier(final GameMap gameMap, final int index, final Faction faction) {
        super(gameMap, index, faction, 119, 118);
        this.type = 0;
        super.waitTime = GameConfig.soldierWaitTime;
        super.movement.speedLevel = GameConfig.soldierSpeedLevel;
        super.range = 5;
    }
    
    @Override
    public final boolean doAttack() {
        super.movement.tick();
        super.gun.advance();
        if (super.targetSlot >= 0) {
            // A target that has left range is swapped for findTarget()'s result without firing
            // this tick.
            if (this.isInRange(super.targetSlot)) {
                if (this.canShootAt(super.targetSlot)) {
                    this.attackTarget(super.targetSlot, super.owner.powerByType[super.type]);
                    // The target is dropped once it belongs to this unit's own owner.
                    if (super.targetSlot >= 0 && GameMap.units[super.targetSlot].owner == super.owner) {
                        super.targetSlot = -1;
                    }
                }
            }
            else {
                super.targetSlot = this.findTarget();
            }
        }
        else {
            final int target;
            if ((target = this.findTarget()) >= 0) {
                if (this.canShootAt(target)) {
                    this.attackTarget(target, super.owner.powerByType[super.type]);
                    super.targetSlot = target;
                }
            }
            else {
                // With nothing to shoot, the gun turns to the movement direction shifted left by
                // 2, that is, multiplied by 4.
                super.gun.moveTo((byte)(super.movement.direction << 2));
            }
        }
        return true;
    }
    
    @Override
    public final boolean attackTarget(final int slot, int power) {
        if (slot < 0) {
            return false;
        }
        // Type 4 targets take eight times the power.
        if (GameMap.units[slot].type == 4) {
            power <<= 3;
        }
        if (super.attackTarget(slot, power)) {
            super.map.spawnEffect(14, 2, super.pixelPos.x + offsetX[super.gun.position], super.pixelPos.y + offsetY[super.gun.position]);
        }
        // Returns true even when the base attack fails; only the muzzle effect depends on that
        // result.
        return true;
    }
    
    @Override
    public final byte[][] getRangeMap() {
        return Soldier.RANGE_TABLE;
    }
    
    @Override
    protected final int getMaxHealth() {
        return super.owner.healthByType[super.type];
    }
}
