import javax.microedition.lcdui.Graphics;

public final class WanderEnemy
extends Unit {
    private int heading;
    private int peakValue;
    public static byte[][] wanderTableA = new byte[][]{{-1, 7, 7, 8, 9, 9, -1}, {5, 6, 7, 8, 9, 10, 11}, {5, 5, -1, -1, -1, 11, 11}, {4, 4, -1, -1, -1, 12, 12}, {3, 3, -1, -1, -1, 13, 13}, {3, 2, 1, 0, 15, 14, 13}, {-1, 1, 1, 0, 15, 15, -1}};
    private static byte[][] wanderTableB = new byte[][]{{-1, -1, -1, 7, 8, 9, -1, -1, -1}, {-1, 6, 7, 7, 8, 9, 9, 10, -1}, {-1, 5, 6, 7, -1, 9, 10, 11, -1}, {5, 5, 5, -1, -1, -1, 11, 11, 11}, {4, 4, -1, -1, -1, -1, -1, 12, 12}, {3, 3, 3, -1, -1, -1, 13, 13, 13}, {-1, 3, 2, 1, -1, 15, 14, 13, -1}, {-1, 2, 1, 1, 0, 15, 15, 14, -1}, {-1, -1, -1, 1, 0, 15, -1, -1, -1}};
    private static byte[][] wanderTableC = new byte[][]{{-1, -1, -1, -1, 8, 8, 8, -1, -1, -1, -1}, {-1, -1, 6, 7, 7, 8, 9, 9, 10, -1, -1}, {-1, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1}, {-1, 5, 5, 6, -1, -1, -1, 10, 11, 11, -1}, {4, 5, 5, -1, -1, -1, -1, -1, 11, 11, 12}, {4, 4, 4, -1, -1, -1, -1, -1, 12, 12, 12}, {4, 3, 3, -1, -1, -1, -1, -1, 13, 13, 12}, {-1, 3, 3, 2, -1, -1, -1, 14, 13, 13, -1}, {-1, 2, 2, 1, 1, 0, 15, 15, 14, 14, -1}, {-1, -1, 2, 1, 1, 0, 15, 15, 14, -1, -1}, {-1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1}};
    private static byte[][] wanderTableD = new byte[][]{{-1, -1, -1, -1, -1, 8, 8, 8, -1, -1, -1, -1, -1}, {-1, -1, -1, 7, 7, 8, 8, 8, 9, 9, -1, -1, -1}, {-1, -1, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1, -1}, {-1, 5, 6, 6, 7, -1, -1, -1, 9, 10, 10, 11, -1}, {5, 5, 5, 5, -1, -1, -1, -1, -1, 11, 11, 11, 13}, {4, 4, 5, -1, -1, -1, -1, -1, -1, -1, 11, 12, 12}, {4, 4, 4, -1, -1, -1, -1, -1, -1, -1, 12, 12, 12}, {4, 4, 3, -1, -1, -1, -1, -1, -1, -1, 13, 12, 12}, {3, 3, 3, 3, -1, -1, -1, -1, -1, 13, 13, 13, 13}, {-1, 3, 2, 2, 1, -1, -1, -1, 15, 14, 14, 13, -1}, {-1, -1, 2, 2, 1, 1, 0, 15, 15, 14, 14, -1, -1}, {-1, -1, -1, 1, 1, 0, 0, 0, 15, 15, -1, -1, -1}, {-1, -1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1, -1}};

    public WanderEnemy(GameMap map, int index, Faction faction) {
        super(map, index, faction, 6, -1);
        this.type = 12;
        this.health = GameConfig.wanderDelay;
        this.peakValue = this.health;
        this.range = 3;
    }

    public final boolean spawnAt(int x, int y, boolean charge) {
        if (this.map.unitAt(x, y) != -1 || !this.map.isSolid(x, y)) {
            return false;
        }
        if (charge) {
            if (this.owner.getResources() < GameConfig.wanderLimit / (GameState.values[24] + 1)) {
                return false;
            }
            this.owner.spendResources(GameConfig.wanderLimit / (GameState.values[24] + 1));
        }
        this.reloadTime = GameConfig.wanderSpeed;
        this.waitTime = GameConfig.wanderTicks;
        this.range = 3;
        Draw.bufferFailed = false;
        this.damage = GameConfig.wanderLimit / (GameState.values[24] + 1);
        this.lossCount = GameConfig.wanderLimit / (GameState.values[24] + 1);
        this.cost = GameConfig.wanderLimit / (GameState.values[24] + 1);
        this.speed = 0;
        this.killCount = 0;
        this.money = 0;
        this.heading = Unit.terrainCost(x, y);
        super.tryPlace(x, y);
        return true;
    }

    @Override
    public final boolean doAttack() {
        this.gun.advance();
        if (this.health > this.peakValue) {
            this.peakValue = this.health;
        }
        if (this.waitLeft > 0) {
            --this.waitLeft;
        }
        if (this.targetSlot >= 0) {
            if (this.isInRange(this.targetSlot) && this.map.units[this.targetSlot].alive) {
                if (this.canShootAt(this.targetSlot)) {
                    this.attackTarget(this.targetSlot, this.reloadTime);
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
        if (targetIndex < 0) {
            return false;
        }
        if (this.waitLeft <= 0) {
            target = this.map.units[targetIndex];
            if (this.nextIndex >= 0 && this.owner.controller.dirty && this.owner.controller.selected >= 0) {
                int hitAmount = this.map.units[this.owner.controller.selected].reloadTime;
                target.receiveHit(this.owner, hitAmount, this.slot);
                this.map.queueAttack(this, target, (byte)2);
                this.map.handleInput(22, 2, target.pixelPos.x, target.pixelPos.y);
                this.alertChain(this.slot);
            }
            this.map.queueAttack(this, target, (byte)0);
            this.waitLeft = this.waitTime;
        }
        return true;
    }

    @Override
    public final byte[][] getRangeMap() {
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
        Unit.paintMarker(graphics, this, this.heading);
        int screenY = this.pixelPos.y - Camera.viewRect.top;
        int screenX = this.pixelPos.x - Camera.viewRect.left;
        this.gun.draw(graphics, screenX, screenY);
        this.paintHealthBar(graphics, screenX, screenY);
    }

    @Override
    protected final int getMaxHealth() {
        return this.peakValue;
    }
}
