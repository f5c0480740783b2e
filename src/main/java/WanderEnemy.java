/*
 * Defines a stationary unit that spawns on a free tower pad, optionally paying a price cut by
 * shared state. Each tick, doAttack raises its peak health, counts down its cooldown and keeps or
 * replaces its target. Its attackTarget does not deal the passed amount: when off cooldown it
 * always queues a kind 0 attack. When the unit is linked and the owner's hub is charged, it also
 * hits the target with the hub unit's attack power and alerts its chain. getRangeMap chooses among
 * four reach grids for ranges 3 to 6.
 */
import javax.microedition.lcdui.Graphics;

public final class WanderEnemy
extends Unit {
    /**
     * Base sprite frame, picked from the placement cell in spawnAt and reused by paint.
     */
    private int baseFrame;
    /**
     * Largest health reached; getMaxHealth returns it so the health bar stays within bounds when
     * health rises.
     */
    private int peakHealth;
    /**
     * Reach grids for ranges 3 to 6, sized 2*range+1 (7, 9, 11 and 13 cells square) and centred on
     * the unit, with -1 for unreachable cells, including the blind centre.
     */
    public static byte[][] wanderTableA = new byte[][]{{-1, 7, 7, 8, 9, 9, -1}, {5, 6, 7, 8, 9, 10, 11}, {5, 5, -1, -1, -1, 11, 11}, {4, 4, -1, -1, -1, 12, 12}, {3, 3, -1, -1, -1, 13, 13}, {3, 2, 1, 0, 15, 14, 13}, {-1, 1, 1, 0, 15, 15, -1}};
    private static byte[][] wanderTableB = new byte[][]{{-1, -1, -1, 7, 8, 9, -1, -1, -1}, {-1, 6, 7, 7, 8, 9, 9, 10, -1}, {-1, 5, 6, 7, -1, 9, 10, 11, -1}, {5, 5, 5, -1, -1, -1, 11, 11, 11}, {4, 4, -1, -1, -1, -1, -1, 12, 12}, {3, 3, 3, -1, -1, -1, 13, 13, 13}, {-1, 3, 2, 1, -1, 15, 14, 13, -1}, {-1, 2, 1, 1, 0, 15, 15, 14, -1}, {-1, -1, -1, 1, 0, 15, -1, -1, -1}};
    private static byte[][] wanderTableC = new byte[][]{{-1, -1, -1, -1, 8, 8, 8, -1, -1, -1, -1}, {-1, -1, 6, 7, 7, 8, 9, 9, 10, -1, -1}, {-1, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1}, {-1, 5, 5, 6, -1, -1, -1, 10, 11, 11, -1}, {4, 5, 5, -1, -1, -1, -1, -1, 11, 11, 12}, {4, 4, 4, -1, -1, -1, -1, -1, 12, 12, 12}, {4, 3, 3, -1, -1, -1, -1, -1, 13, 13, 12}, {-1, 3, 3, 2, -1, -1, -1, 14, 13, 13, -1}, {-1, 2, 2, 1, 1, 0, 15, 15, 14, 14, -1}, {-1, -1, 2, 1, 1, 0, 15, 15, 14, -1, -1}, {-1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1}};
    private static byte[][] wanderTableD = new byte[][]{{-1, -1, -1, -1, -1, 8, 8, 8, -1, -1, -1, -1, -1}, {-1, -1, -1, 7, 7, 8, 8, 8, 9, 9, -1, -1, -1}, {-1, -1, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1, -1}, {-1, 5, 6, 6, 7, -1, -1, -1, 9, 10, 10, 11, -1}, {5, 5, 5, 5, -1, -1, -1, -1, -1, 11, 11, 11, 13}, {4, 4, 5, -1, -1, -1, -1, -1, -1, -1, 11, 12, 12}, {4, 4, 4, -1, -1, -1, -1, -1, -1, -1, 12, 12, 12}, {4, 4, 3, -1, -1, -1, -1, -1, -1, -1, 13, 12, 12}, {3, 3, 3, 3, -1, -1, -1, -1, -1, 13, 13, 13, 13}, {-1, 3, 2, 2, 1, -1, -1, -1, 15, 14, 14, 13, -1}, {-1, -1, 2, 2, 1, 1, 0, 15, 15, 14, 14, -1, -1}, {-1, -1, -1, 1, 1, 0, 0, 0, 15, 15, -1, -1, -1}, {-1, -1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1, -1}};

    public WanderEnemy(GameMap map, int index, Faction faction) {
        super(map, index, faction, 6, -1);
        this.type = 12;
        this.health = GameConfig.wanderEnemyHealth;
        this.peakHealth = this.health;
        // Range is fixed at 3 here and again in spawnAt, unlike the chase unit, which adds state
        // slot 23.
        this.range = 3;
    }

    public final boolean spawnAt(int x, int y, boolean pay) {
        if (this.map.unitAt(x, y) != -1 || !this.map.isTowerPad(x, y)) {
            return false;
        }
        if (pay) {
            // Same discount rule as the chase unit: the price is divided by state slot 24 plus one
            // using integer division, so 90 with slot 24 at 1 costs 45. Resources are checked
            // before anything is spent.
            if (this.owner.getResources() < GameConfig.wanderEnemyPrice / (GameState.values[24] + 1)) {
                return false;
            }
            this.owner.spendResources(GameConfig.wanderEnemyPrice / (GameState.values[24] + 1));
        }
        this.attackPower = GameConfig.wanderEnemyPower;
        this.waitTime = GameConfig.wanderEnemyWaitTime;
        this.range = 3;
        Draw.bufferValid = false;
        this.attackPrice = GameConfig.wanderEnemyPrice / (GameState.values[24] + 1);
        this.ratePrice = GameConfig.wanderEnemyPrice / (GameState.values[24] + 1);
        this.rangePrice = GameConfig.wanderEnemyPrice / (GameState.values[24] + 1);
        // All upgrade levels restart at zero.
        this.rangeLevel = 0;
        this.rateLevel = 0;
        this.attackLevel = 0;
        // tryPlace's result is ignored, so passing the pad and payment checks is enough to return
        // true.
        this.baseFrame = Unit.baseFrameAt(x, y);
        super.tryPlace(x, y);
        return true;
    }

    @Override
    public final boolean doAttack() {
        this.gun.advance();
        if (this.health > this.peakHealth) {
            this.peakHealth = this.health;
        }
        if (this.waitLeft > 0) {
            --this.waitLeft;
        }
        // A kept target must be in range and alive; otherwise a new one is found, and the shot
        // waits until the next tick.
        if (this.targetSlot >= 0) {
            if (this.isInRange(this.targetSlot) && this.map.units[this.targetSlot].alive) {
                if (this.canShootAt(this.targetSlot)) {
                    this.attackTarget(this.targetSlot, this.attackPower);
                }
            } else {
                this.targetSlot = this.findTarget();
            }
        } else {
            this.targetSlot = this.findTarget();
        }
        return true;
    }

    @Override
    public final boolean attackTarget(int targetIndex, int amount) {
        Unit target;
        // A negative index is the only false result; during cooldown nothing happens and true is
        // returned.
        if (targetIndex < 0) {
            return false;
        }
        if (this.waitLeft <= 0) {
            target = this.map.units[targetIndex];
            // The bonus hit needs this unit to be linked (linkParent at 0 or above), the owner's
            // controller hub to be charged and the hub slot to be valid. Its damage is the hub
            // unit's attackPower, not the amount passed in.
            if (this.linkParent >= 0 && this.owner.controller.hubCharged && this.owner.controller.hubSlot >= 0) {
                int hubPower = this.map.units[this.owner.controller.hubSlot].attackPower;
                target.receiveHit(this.owner, hubPower, this.slot);
                this.map.queueAttack(this, target, (byte)2);
                this.map.spawnEffect(22, 2, target.pixelPos.x, target.pixelPos.y);
                this.alertChain(this.slot);
            }
            // The kind 0 attack is queued on every off-cooldown call, with or without the hub hit,
            // and the cooldown then restarts.
            this.map.queueAttack(this, target, (byte)0);
            this.waitLeft = this.waitTime;
        }
        return true;
    }

    @Override
    public final byte[][] getRangeMap() {
        // Ranges outside 3 to 6 fall back to the range-3 grid.
        switch (this.range) {
            case 3: {
                return wanderTableA;
            }
            case 4: {
                return wanderTableB;
            }
            case 5: {
                return wanderTableC;
            }
            case 6: {
                return wanderTableD;
            }
        }
        return wanderTableA;
    }

    @Override
    public final void paint(Graphics graphics) {
        // Draws the base, then the gun, then the health bar on top, at the pixel position offset
        // by the camera's top-left corner.
        Unit.paintBase(graphics, this, this.baseFrame);
        int screenY = this.pixelPos.y - Camera.viewRect.top;
        int screenX = this.pixelPos.x - Camera.viewRect.left;
        this.gun.draw(graphics, screenX, screenY);
        this.paintHealthBar(graphics, screenX, screenY);
    }

    @Override
    protected final int getMaxHealth() {
        return this.peakHealth;
    }
}
