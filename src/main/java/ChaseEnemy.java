/*
 * Defines a stationary unit that is placed on a free tower pad, optionally paying a price
 * discounted by shared game state, and then keeps or re-acquires a target each tick and fires at
 * it. doAttack drives the cycle: it advances the gun, tracks the highest health reached, counts
 * down the cooldown and hands shots to attackTarget. attackTarget doubles damage against type 4
 * units and spawns a muzzle effect. getRangeMap picks one of four reach grids by current range,
 * and paint draws the base, the gun and a health bar scaled to peak health.
 */
import javax.microedition.lcdui.Graphics;

public final class ChaseEnemy
extends Unit {
    /**
     * Base sprite frame, chosen once from the placement cell in spawnAt and reused by every paint.
     */
    private int baseFrame;
    /**
     * Highest health seen so far; it starts at the configured health and only rises, and
     * getMaxHealth returns it so the health bar is scaled to it.
     */
    private int peakHealth;
    /**
     * Reach grids, one per range: each is 2*range+1 cells square, from 9 for range 4 up to 15 for
     * range 7, centred on the unit. -1 marks cells it cannot hit, including a blind block around
     * the centre; other entries are values 0 to 15 laid out by angle around the centre.
     */
    public static byte[][] chaseTableA = new byte[][]{{-1, -1, -1, 7, 8, 9, -1, -1, -1}, {-1, 6, 7, 7, 8, 9, 9, 10, -1}, {-1, 5, 6, 7, -1, 9, 10, 11, -1}, {5, 5, 5, -1, -1, -1, 11, 11, 11}, {4, 4, -1, -1, -1, -1, -1, 12, 12}, {3, 3, 3, -1, -1, -1, 13, 13, 13}, {-1, 3, 2, 1, -1, 15, 14, 13, -1}, {-1, 2, 1, 1, 0, 15, 15, 14, -1}, {-1, -1, -1, 1, 0, 15, -1, -1, -1}};
    public static byte[][] chaseTableB = new byte[][]{{-1, -1, -1, -1, 8, 8, 8, -1, -1, -1, -1}, {-1, -1, 6, 7, 7, 8, 9, 9, 10, -1, -1}, {-1, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1}, {-1, 5, 5, 6, -1, -1, -1, 10, 11, 11, -1}, {4, 5, 5, -1, -1, -1, -1, -1, 11, 11, 12}, {4, 4, 4, -1, -1, -1, -1, -1, 12, 12, 12}, {4, 3, 3, -1, -1, -1, -1, -1, 13, 13, 12}, {-1, 3, 3, 2, -1, -1, -1, 14, 13, 13, -1}, {-1, 2, 2, 1, 1, 0, 15, 15, 14, 14, -1}, {-1, -1, 2, 1, 1, 0, 15, 15, 14, -1, -1}, {-1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1}};
    public static byte[][] chaseTableC = new byte[][]{{-1, -1, -1, -1, 8, 8, 8, 8, 8, -1, -1, -1, -1}, {-1, -1, -1, 7, 7, 8, 8, 8, 9, 9, -1, -1, -1}, {-1, -1, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1, -1}, {-1, 5, 6, 6, 7, -1, -1, -1, 9, 10, 10, 11, -1}, {4, 5, 5, 5, -1, -1, -1, -1, -1, 11, 11, 11, 12}, {4, 4, 5, -1, -1, -1, -1, -1, -1, -1, 11, 12, 12}, {4, 4, 4, -1, -1, -1, -1, -1, -1, -1, 12, 12, 12}, {4, 4, 3, -1, -1, -1, -1, -1, -1, -1, 13, 12, 12}, {4, 3, 3, 3, -1, -1, -1, -1, -1, 13, 13, 13, 12}, {-1, 3, 2, 2, 1, -1, -1, -1, 15, 14, 14, 13, -1}, {-1, -1, 2, 2, 1, 1, 0, 15, 15, 14, 14, -1, -1}, {-1, -1, -1, 1, 1, 0, 0, 0, 15, 15, -1, -1, -1}, {-1, -1, -1, -1, 0, 0, 0, 0, 0, -1, -1, -1, -1}};
    public static byte[][] chaseTableD = new byte[][]{{-1, -1, -1, -1, -1, 8, 8, 8, 8, 8, -1, -1, -1, -1, -1}, {-1, -1, -1, 7, 7, 8, 8, 8, 8, 8, 9, 9, -1, -1, -1}, {-1, -1, 6, 6, 7, 7, 8, 8, 8, 9, 9, 10, 10, -1, -1}, {-1, 5, 6, 6, 6, 7, -1, -1, -1, 9, 10, 10, 10, 11, -1}, {-1, 5, 5, 6, 6, -1, -1, -1, -1, -1, 10, 10, 11, 11, -1}, {4, 4, 5, 5, -1, -1, -1, -1, -1, -1, -1, 11, 11, 12, 12}, {4, 4, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1, 12, 12, 12}, {4, 4, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1, 12, 12, 12}, {4, 4, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1, 12, 12, 12}, {4, 4, 3, 3, -1, -1, -1, -1, -1, -1, -1, 13, 13, 12, 12}, {-1, 3, 3, 2, 2, -1, -1, -1, -1, -1, 14, 14, 13, 13, -1}, {-1, 3, 2, 2, 2, 1, -1, -1, -1, 15, 14, 14, 14, 13, -1}, {-1, -1, 2, 2, 1, 1, 0, 0, 0, 15, 15, 14, 14, -1, -1}, {-1, -1, -1, 1, 1, 0, 0, 0, 0, 0, 15, 15, -1, -1, -1}, {-1, -1, -1, -1, -1, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1}};

    public ChaseEnemy(GameMap map, int index, Faction faction) {
        super(map, index, faction, 10, -1);
        this.type = 11;
        this.health = GameConfig.chaseEnemyHealth;
        // Seeding the peak from the starting health keeps the bar full at creation.
        this.peakHealth = this.health;
        // Range grows with shared state slot 23; for example a value of 2 gives range 6, which
        // selects chaseTableC.
        this.range = 4 + GameState.values[23];
    }

    public final boolean spawnAt(int x, int y, boolean pay) {
        // Placement fails without spending anything when the cell already holds a unit or is not a
        // tower pad.
        if (this.map.unitAt(x, y) != -1 || !this.map.isTowerPad(x, y)) {
            return false;
        }
        if (pay) {
            // The price is divided by one more than state slot 24 using integer division, so a
            // price of 120 with slot 24 at 2 costs 40. The check comes before spending, so a
            // refused purchase leaves resources untouched.
            if (this.owner.getResources() < GameConfig.chaseEnemyPrice / (GameState.values[24] + 1)) {
                return false;
            }
            this.owner.spendResources(GameConfig.chaseEnemyPrice / (GameState.values[24] + 1));
        }
        this.attackPower = GameConfig.chaseEnemyPower;
        this.waitTime = GameConfig.chaseEnemyWaitTime;
        this.range = 4 + GameState.values[23];
        Draw.bufferValid = false;
        // Each upgrade price starts at the same discounted spawn price.
        this.attackPrice = GameConfig.chaseEnemyPrice / (GameState.values[24] + 1);
        this.ratePrice = GameConfig.chaseEnemyPrice / (GameState.values[24] + 1);
        this.rangePrice = GameConfig.chaseEnemyPrice / (GameState.values[24] + 1);
        this.rangeLevel = GameState.values[23];
        this.rateLevel = 0;
        this.attackLevel = 0;
        // Computed from the target cell before tryPlace; tryPlace's outcome is not checked, so the
        // method returns true whenever the pad and payment checks pass.
        this.baseFrame = Unit.baseFrameAt(x, y);
        super.tryPlace(x, y);
        return true;
    }

    @Override
    public final boolean doAttack() {
        this.gun.advance();
        // Health can rise above its starting value, so the peak is raised to keep the bar's
        // maximum correct.
        if (this.health > this.peakHealth) {
            this.peakHealth = this.health;
        }
        if (this.waitLeft > 0) {
            --this.waitLeft;
        }
        // A held target is kept only while it is still in range and alive; otherwise a new one is
        // searched for. Re-acquiring uses up the tick, so the first shot at a new target waits for
        // the next call.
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
        // doubled against units of type 4
        if (targetIndex >= 0 && this.map.units[targetIndex].type == 4) {
            // For example, an attack of 7 becomes 14 before the inherited attack applies it.
            amount += amount;
        }
        // The effect spawns only when the inherited attack reports success, at the muzzle offset
        // for the gun's current position; this override returns true either way.
        if (super.attackTarget(targetIndex, amount)) {
            this.map.spawnEffect(16, 2, this.pixelPos.x + offsetX[this.gun.position], this.pixelPos.y + offsetY[this.gun.position]);
        }
        return true;
    }

    @Override
    public final byte[][] getRangeMap() {
        // Any range other than 4 to 7 falls back to the range-4 grid.
        switch (this.range) {
            case 4: {
                return chaseTableA;
            }
            case 5: {
                return chaseTableB;
            }
            case 6: {
                return chaseTableC;
            }
            case 7: {
                return chaseTableD;
            }
        }
        return chaseTableA;
    }

    @Override
    public final void paint(Graphics graphics) {
        // Drawing order sets the layering: the base goes first, then the gun, then the health bar
        // on top.
        Unit.paintBase(graphics, this, this.baseFrame);
        // Screen coordinates are the unit's pixel position minus the camera's top-left corner.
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
