import javax.microedition.lcdui.Graphics;

public abstract class Unit {
    GameMap map;
    public Faction owner;
    public Spinner gun;
    public Movement movement;
    public Point2 gridPos;
    public Point2 pixelPos;
    public int slot;
    public int targetSlot = -1;
    public byte type;
    public int health;
    private int flashTimer;
    private byte stateTimer;
    public int state;
    public int money;
    public int damage;
    public int speed;
    public int cost;
    public int killCount;
    public int lossCount;
    public int range;
    public int reloadTime;
    public int waitTime;
    protected int waitLeft;
    private int fireCooldown;
    public boolean alive;
    public int nextIndex;
    private int retaliateTimer;
    private int attackerSlot;
    private int stunTimer;
    public static final int[] offsetX;
    public static final int[] offsetY;
    public static final byte[] stepX;
    public static final byte[] stepY;
    // Precomputed jitter offsets for hit and explosion effects
    private static int[] randomTable;
    private static int randomIndex;

    static {
        int ci = 0;
        offsetX = new int[]{0, -4, -12, -12, -16,
                -12, -12, -4, 0, 4, 12, 12, 16, 12, 12, 4};
        offsetY = new int[]{16, 12, 12, 4, 0, -4, -12,
                -12, -16, -12, -12, -4, 0, 4, 12, 12};
        stepX = new byte[]{0, -1, 0, 1};
        stepY = new byte[]{1, 0, -1, 0};
        randomTable = new int[50];

        while (ci < 50) {
            randomTable[ci] = LicenseManager.randomRange(-GameMap.halfTile, GameMap.halfTile);
            ci++;
        }
    }

    protected abstract boolean doAttack();

    protected abstract byte[][] getRangeMap();

    protected abstract int getMaxHealth();

    public Unit(GameMap gameMap, int index, Faction someFaction, int weaponType, int gunSpeed) {
        if (weaponType >= 0) {
            this.gun = new Spinner(this, weaponType);
        }

        if (gunSpeed >= 0) {
            this.movement = new Movement(this, gunSpeed);
        }

        this.owner = someFaction;
        this.map = gameMap;
        this.slot = index;
        this.alive = false;
        this.gridPos = new Point2(-1, -1);
        this.pixelPos = new Point2();
    }

    protected final boolean tryPlace(int targetX, int targetY) {
        if (type < 6 && !GameMap.isFreeFor(targetX, targetY, owner)) {
            return false;
        }

        this.alive = true;

        if (this.movement != null) {
            this.movement.reset();
        }

        if (this.gun != null) {
            this.gun.reset();
        }

        this.flashTimer = 0;
        this.targetSlot = -1;
        this.waitLeft = 0;
        this.state = 0;
        this.stateTimer = 0;
        this.nextIndex = -1;
        this.retaliateTimer = 0;
        this.attackerSlot = -1;
        this.stunTimer = 0;

        if (this.type >= 0 && this.type < 6) {
            this.health = this.owner.buildTimes[this.type] * GameMap.settings[1];
            this.reloadTime = this.owner.buildRanges[this.type];
        }

        moveTo(targetX, targetY);

        return true;
    }

    public boolean spawnAt(int x, int y, boolean ignoreCollision) {
        return tryPlace(x, y);
    }

    protected final void moveTo(int targetX, int targetY) {
        if (GameMap.bounds.containsXY(targetX, targetY) && GameMap.unitGrid[targetX][targetY] == -1) {
            GameMap.unitGrid[targetX][targetY] = slot;
            GameMap.setFlagged(targetX, targetY, true);
            pixelPos.y = targetY * GameMap.tileSize + GameMap.halfTile;
            pixelPos.x = targetX * GameMap.tileSize + GameMap.halfTile;

            if (GameMap.bounds.containsPoint(gridPos)) {
                GameMap.unitGrid[gridPos.x][gridPos.y] = -1;
                GameMap.setFlagged(gridPos.x, gridPos.y, false);
            }

            gridPos.x = targetX;
            gridPos.y = targetY;
        }
    }

    protected final void receiveHit(Faction attacker, int damage, int index) {
        if (health < 0 || attacker == owner) {
            return;
        }

        health -= damage;

        int jitterX = randomNextValue();
        int jitterY = randomNextValue();

        int x = pixelPos.x + jitterX;
        int y = pixelPos.y + jitterY;

        map.handleInput(16, 2, x, y);

        if (health <= 0) {
            if (state != 5 && state != 4 && state != 6) {
                state = 5;

                if (type < 6) {
                    int reward = owner.buildCosts[type] * owner.wave.multiplier;
                    attacker.addResources(reward);
                    owner.unitLimit++;
                    map.hitY++;
                    attacker.score += reward;
                    map.hitZ += reward;

                    if (map.humanSide == attacker.id) {
                        map.handleInput(reward, 0, pixelPos.x, pixelPos.y);
                    }
                }
            }
        } else if (index >= 0) {
            int home = map.units[index].owner.controller.selected;
            boolean flag = map.units[index].owner.controller.dirty;

            if ((map.units[index].nextIndex >= 0 && home >= 0 && flag) || map.units[index].type == 13) {
                if (stunTimer == 0) {
                    stunTimer = GameConfig.eatenTicks;
                }
            }

            if (retaliateTimer == 0) {
                retaliateTimer = 5;
                attackerSlot = index;
            }

            // A second, different attacker within the window grants a bonus
            if (retaliateTimer > 0 && attackerSlot >= 0 && attackerSlot != index) {
                int n = GameConfig.levelBase * GameState.values[21];

                if (n > 0) {
                    attacker.addResources(n);
                    attacker.score += n;
                    map.hitZ += n;
                    if (map.humanSide == attacker.id) {
                        map.handleInput(n, 0, pixelPos.x, pixelPos.y);
                    }

                    retaliateTimer = 0;
                    attackerSlot = -1;
                }
            }
        }

        flashTimer = GameConfig.homeChance;

        if (flashTimer < stunTimer) {
            flashTimer = stunTimer;
        }
    }

    protected boolean attackTarget(int targetId, int damage) {
        if (targetId < 0) {
            return false;
        }

        Unit target = map.units[targetId];

        if (target == null) {
            return false;
        }

        if (type > 6) {
            int id = owner.controller.selected;
            boolean flag = owner.controller.dirty;

            if (nextIndex >= 0 && id >= 0 && flag) {
                int reload = map.units[id].reloadTime;

                target.receiveHit(owner, reload, slot);

                map.queueAttack(this, target, (byte) 2);

                map.handleInput(22, 2, target.pixelPos.x, target.pixelPos.y);

                alertChain(slot);
            }
        }

        if (target.alive) {
            if (waitLeft > 0) {
                return false;
            }

            waitLeft = waitTime;
            target.receiveHit(owner, damage, slot);

            return true;
        } else {
            targetSlot = -1;
            return false;
        }
    }

    public void remove() {
        alive = false;
        targetSlot = -1;
        GameMap.unitGrid[gridPos.x][gridPos.y] = -1;
        GameMap.setFlagged(gridPos.x, gridPos.y, false);
        GameMap.setTileFlag(gridPos.x, gridPos.y, -1, false);

        if (movement != null && movement.state == 0) {
            int x = gridPos.x + stepX[movement.direction];
            int y = gridPos.y + stepY[movement.direction];
            GameMap.setFlagged(x, y, false);
        }

        if (health < 0) {
            for (int i = 0; i < GameMap.passableTileIds.length; i++) {
                if (GameMap.getGround(gridPos.x, gridPos.y) == GameMap.passableTileIds[i]) {
                    Draw.bufferFailed = false;

                    if (GameState.values[7] == 1) {
                        GameMap.setGround(gridPos.x, gridPos.y, 18);
                    } else {
                        int r = LicenseManager.randomRange(0, GameMap.obstacleTileIds.length - 1);
                        GameMap.setGround(gridPos.x, gridPos.y, GameMap.obstacleTileIds[r]);
                    }

                    break;
                }
            }
        }

        gridPos.x = -1;
        gridPos.y = -1;

        if (Stage.level == 99 && GameState.mode == 0 && GameMap.mapId == 99 && GameMidlet.isTrial() && GameState.soundFlag == 0 && LicenseManager.randomRange(0, 100) == 50 &&
                GameState.values[13] != GameState.values[17]) {
            GameState.state = -134217716;
        }

        if (type < 6) {
            GameMap.removeUnit(slot);
        } else {
            Draw.bufferFailed = false;
        }
    }

    protected final int findTarget() {
        if (type < 10 && GameState.mode == 0) {
            return -1;
        }

        int startX = gridPos.x - range;
        int startY = gridPos.y - range;
        int endX = gridPos.x + range;
        int endY = gridPos.y + range;
        int targetIndex;

        if (startX < 0) {
            startX = 0;
        }

        if (startY < 0) {
            startY = 0;
        }

        if (endX >= GameMap.bounds.width) {
            endX = GameMap.bounds.width - 1;
        }

        if (endY >= GameMap.bounds.height) {
            endY = GameMap.bounds.height - 1;
        }

        Unit bestTarget = null;
        Faction otherFaction;

        if (owner.id == 0) {
            otherFaction = map.players[1];
        } else {
            otherFaction = map.players[0];
        }

        int[][] gridMap = otherFaction.grid;

        if (type < 6) {
            for (int i = startX; i <= endX; i++) {
                for (int j = startY; j <= endY; j++) {
                    targetIndex = GameMap.unitGrid[i][j];

                    if (targetIndex >= 0) {
                        Unit candidate = map.units[targetIndex];

                        if (candidate.owner != owner && candidate.alive && candidate.type < 6 && isInRange(targetIndex)) {
                            if (bestTarget == null) {
                                bestTarget = candidate;
                            } else if (gridMap != null && gridMap[candidate.gridPos.x][candidate.gridPos.y] < gridMap[bestTarget.gridPos.x][bestTarget.gridPos.y]) {
                                bestTarget = candidate;
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = startX; i <= endX; i++) {
                for (int j = startY; j <= endY; j++) {
                    targetIndex = GameMap.unitGrid[i][j];

                    if (targetIndex >= 0) {
                        Unit candidate = map.units[targetIndex];

                        if (candidate.owner != owner && candidate.alive && isInRange(targetIndex)) {
                            if (bestTarget == null) {
                                bestTarget = candidate;
                            } else if (gridMap != null && gridMap[candidate.gridPos.x][candidate.gridPos.y] < gridMap[bestTarget.gridPos.x][bestTarget.gridPos.y]) {
                                bestTarget = candidate;
                            }
                        }
                    }
                }
            }
        }

        targetIndex = -1;

        if (bestTarget != null) {
            targetIndex = bestTarget.slot;
        }

        return targetIndex;
    }

    protected final boolean isInRange(int targetId) {
        if (targetId < 0) {
            return false;
        }

        Unit target = map.units[targetId];

        if (target == null || !target.alive || target.state == 6) {
            return false;
        }

        int dx = range + target.gridPos.x - gridPos.x;
        int dy = range + target.gridPos.y - gridPos.y;
        int diameter = range << 1;

        if (dx >= 0 && dx <= diameter && dy >= 0 && dy <= diameter) {
            byte layer = getRangeMap()[dy][dx];

            if (layer < 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    protected final boolean canShootAt(int targetId) {
        if (gun.state != 4) {
            return false;
        }
        if (targetId < 0) {
            return false;
        }

        Unit target = map.units[targetId];
        int tx = target.gridPos.x;
        int ty = target.gridPos.y;
        int dx = range + (tx - gridPos.x);
        int dy = range + (ty - gridPos.y);
        byte layer = -1;
        int diameter = range << 1;

        if (dx >= 0 && dx <= diameter && dy >= 0 && dy <= diameter) {
            layer = getRangeMap()[dy][dx];
        }

        if (layer >= 0) {
            return gun.moveTo(layer);
        }
        return false;
    }

    public void paint(Graphics g) {
        int y = pixelPos.y - Camera.viewRect.top;
        int x = pixelPos.x - Camera.viewRect.left;

        if (Screen.detail > 1) {
            if (owner.id == 0) {
                Draw.drawSprite(g, 17, 0, x - GameMap.tileSize,
                        y - GameMap.tileSize);
            } else {
                Draw.drawSprite(g, 17, 1, x - GameMap.tileSize,
                        y - GameMap.tileSize);
            }
        }

        if (movement != null) {
            movement.draw(g, x, y);
        }

        if (gun != null) {
            gun.draw(g, x, y);
        }

        paintHealthBar(g, x, y);
    }

    protected final void paintHealthBar(Graphics g, int x, int y) {
        if (Screen.detail <= 1) {
            return;
        }

        if (flashTimer > 0) {
            flashTimer--;
            int maxHealth = getMaxHealth() * GameMap.settings[1];
            int barY = y - 4 - GameMap.halfTile;
            int barX = x - GameMap.halfTile;

            if (maxHealth > 0) {
                int width = health * GameMap.tileSize / maxHealth;

                if (width > GameMap.halfTile) {
                    Draw.drawSprite(g, 38, width, barX, barY);
                    return;
                }
                if (width > GameMap.quarterTile) {
                    Draw.drawSprite(g, 39, width, barX, barY);
                    return;
                }
                if (width > 0) {
                    Draw.drawSprite(g, 40, width, barX, barY);
                }
            }
        }
    }

    public final boolean update() {
        if (retaliateTimer > 0) {
            retaliateTimer--;
        }

        if (stunTimer > 0) {
            health -= GameState.values[26] * GameConfig.eatenStep;
            stunTimer--;
        }

        // Unit reached the owner's goal cell
        if (owner.home != null && gridPos.x == owner.home.x && gridPos.y == owner.home.y) {
            if (owner.id == map.humanSide) {
                int y = 0;

                if (pixelPos.y - Camera.viewRect.top < 40) {
                    y = 30;
                }

                map.handleInput(owner.buildCosts[type], 0, pixelPos.x, pixelPos.y + y);
            }

            if (owner.id == 0) {
                map.players[1].startingResources--;
                Midlet.sendFlurryEvent("LIFE--", "Map №" + Integer.toString(GameMap.mapId));

                if (map.players[1].startingResources < 0) {
                    map.players[1].startingResources = 0;
                }
            } else {
                map.players[0].startingResources--;
                Midlet.sendFlurryEvent("LIFE--", "Map №" + Integer.toString(GameMap.mapId));
                if (map.players[0].startingResources < 0) {
                    map.players[0].startingResources = 0;
                }
            }

            owner.addResources(owner.buildCosts[type]);
            owner.score += owner.buildCosts[type];
            map.hitZ += owner.buildCosts[type];
            owner.population++;
            map.hitX++;

            return false;
        } else {
            switch (state) {
                case 0:
                    if (health > 0) {
                        if (waitLeft > 0) {
                            waitLeft--;
                        }

                        if (type < 6 && health < owner.buildTimes[type] >> 1) {
                            fireCooldown--;

                            if (fireCooldown < 0) {
                                fireCooldown = 6;
                                map.handleInput(15, 2, pixelPos.x, pixelPos.y);
                            }
                        }

                        return doAttack();
                    } else {
                        state = 5;
                        break;
                    }
                case 4:
                    stateTimer++;

                    if (stateTimer > 60) {
                        stateTimer = 0;
                        state = 0;
                    }
                    break;
                case 5:
                    if (stateTimer++ < 10) {
                        int x = randomNextValue();
                        int y = randomNextValue();
                        map.handleInput(16, 2, pixelPos.x + x, pixelPos.y + y);

                        if (stateTimer == 2) {
                            int centerX = pixelPos.x + GameMap.halfTile;
                            int centerY = pixelPos.y + GameMap.halfTile;
                            map.handleInput(25, 2, centerX, centerY);
                        }
                        break;
                    } else {
                        if (type > 6) {
                            GameState.level.sendBlockInfo(slot);
                            state = 6;
                            break;
                        } else {
                            state = 4;
                            return false;
                        }
                    }
            }

            return true;
        }
    }

    private static int randomNextValue() {
        if (--randomIndex < 0) {
            randomIndex = randomTable.length - 1;
        }
        return randomTable[randomIndex];
    }

    // Walks the linked units via nextIndex until a type 14 unit ends the chain
    protected final void alertChain(int chainIndex) {
        Unit current = this;

        while (chainIndex >= 0) {
            current.map.queueAttack(current, GameMap.units[chainIndex], (byte) 2);

            if (current.type == 14) {
                current.owner.controller.dirty = false;
                current.waitLeft = current.waitTime;
                return;
            }

            Unit next = GameMap.units[current.nextIndex];
            chainIndex = current.slot;
            current = next;
        }
    }

    public static final void paintMarker(Graphics g, Unit unit, int frame) {
        int t = 43;

        if (unit.owner.id == 1) {
            t = 42;
        }

        Draw.drawAnchored(g, t, frame, unit.pixelPos.x - Camera.viewRect.left, unit.pixelPos.y - Camera.viewRect.top + 3);
    }

    protected static final int terrainCost(int x, int y) {
        int terrainType;
        int cost;

        switch (terrainType = GameMap.getGround(x, y)) {
            case 0:
            case 4:
            case 5:
                cost = 2;
                break;
            case 2:
            case 3:
            case 7:
                cost = 3;
                break;
            case 10:
            case 11:
            case 12:
                cost = 1;
                break;
            default:
                cost = 0;
                break;
        }

        return cost;
    }
}
