/**
 * Defines a moving unit that stuns rather than damages. Each tick it steps its movement and gun,
 * keeps or finds a target within its fixed range of 5, and through stunTarget queues a kind 1
 * attack, sets the target's state to 4, shows an effect and starts its cooldown. With no target,
 * the gun turns to face the movement direction. Its reach grid has no blind centre, and its
 * maximum health comes from the owner's per-type table.
 */
final class PatrolEnemy
extends Unit {
    /**
     * An 11 by 11 reach grid for range 5, built in the static block; unlike the other enemies'
     * grids it has no -1 hole in the middle.
     */
    private static byte[][] rangeTable;

    public PatrolEnemy(GameMap map, int index, Faction faction) {
        super(map, index, faction, 124, 123);
        this.type = 1;
        this.waitTime = GameConfig.patrolEnemyWaitTime;
        this.movement.speed = 2;
        this.movement.speedLevel = GameConfig.patrolEnemySpeedLevel;
        this.range = 5;
    }

    @Override
    public final boolean doAttack() {
        this.movement.tick();
        this.gun.advance();
        if (this.targetSlot >= 0) {
            if (this.isInRange(this.targetSlot)) {
                if (this.canShootAt(this.targetSlot)) {
                    this.stunTarget(this.targetSlot);
                    // If the stunned target now belongs to this unit's owner, it is dropped so
                    // that the next tick searches again.
                    if (this.targetSlot >= 0 && this.map.units[this.targetSlot].owner == this.owner) {
                        this.targetSlot = -1;
                    }
                }
            } else {
                this.targetSlot = this.findTarget();
            }
        } else {
            int target;
            // A newly found target is not stored here; stunTarget records it only when it actually
            // fires.
            if ((target = this.findTarget()) >= 0) {
                if (this.canShootAt(target)) {
                    this.stunTarget(target);
                }
            } else {
                // The direction is shifted left by two, so direction 3 turns the gun to position
                // 12.
                this.gun.moveTo((byte)(this.movement.direction << 2));
            }
        }
        return true;
    }

    private boolean stunTarget(int targetIndex) {
        // Returns false during cooldown without touching the target; a dead target clears
        // targetSlot but still returns true.
        if (this.waitLeft > 0) {
            return false;
        }
        Unit target;
        if ((target = this.map.units[targetIndex]).alive) {
            this.targetSlot = targetIndex;
            this.map.queueAttack(this, target, (byte)1);
            target.state = 4;
            this.map.spawnEffect(27, 2, target.pixelPos.x, target.pixelPos.y);
            this.waitLeft = this.waitTime;
        } else {
            this.targetSlot = -1;
        }
        return true;
    }

    @Override
    public final byte[][] getRangeMap() {
        return rangeTable;
    }

    @Override
    protected final int getMaxHealth() {
        // Maximum health is read from the owner's table at this unit's type, 1.
        return this.owner.healthByType[this.type];
    }

    static {
        PatrolEnemy.rangeTable = new byte[][]{{-1, -1, -1, -1, 8, 8, 8, -1, -1, -1, -1}, {-1, -1, 6, 7, 7, 8, 9, 9, 10, -1, -1}, {-1, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1}, {-1, 5, 5, 6, 7, 8, 9, 10, 11, 11, -1}, {4, 5, 5, 5, 6, 8, 10, 11, 11, 11, 12}, {4, 4, 4, 4, 4, 0, 12, 12, 12, 12, 12}, {4, 3, 3, 3, 2, 0, 14, 13, 13, 13, 12}, {-1, 3, 3, 2, 1, 0, 15, 14, 13, 13, -1}, {-1, 2, 2, 1, 1, 0, 15, 15, 14, 14, -1}, {-1, -1, 2, 1, 1, 0, 15, 15, 14, -1, -1}, {-1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1}};
    }
}
