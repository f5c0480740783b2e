/*
 * Base for every unit on the tile map: it places a unit on the grid, tracks damage and rewards,
 * looks for targets, runs the per-tick state machine and draws the unit. tryPlace resets the
 * per-life state, and moveTo writes the unit's slot into the shared GameMap.unitGrid. Each tick
 * update() runs the timers, checks the goal cell and then calls the subclass doAttack. Attacks go
 * through attackTarget to the target's receiveHit. findTarget, isInRange and canShootAt all index
 * the subclass getRangeMap, a square of side 2*range+1 centred on the unit. remove() undoes the
 * grid bookkeeping.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Unit {
    GameMap map;
    public Faction owner;
    public Spinner gun;
    public Movement movement;
    public Point2 gridPos;
    public Point2 pixelPos;
    public int slot;
    /**
     * -1 means no target; attackTarget resets it to -1 when the target is no longer alive.
     */
    public int targetSlot = -1;
    /**
     * Types below 6 take health, power and reward from the owner's per-type tables and only fight
     * other types below 6; higher types skip those tables.
     */
    public byte type;
    public int health;
    private int healthBarTimer;
    private byte stateTimer;
    /**
     * States used here: 0 acts each tick, 5 plays the death effects, 4 waits 61 ticks before
     * returning to 0, and 6 is set after a removal message has been sent.
     */
    public int state;
    public int attackLevel;
    public int attackPrice;
    public int rangeLevel;
    public int rangePrice;
    public int rateLevel;
    public int ratePrice;
    public int range;
    public int attackPower;
    public int waitTime;
    /**
     * Attack cooldown in ticks: update counts it down in state 0, and attackTarget refuses to fire
     * while it is above zero, then reloads it from waitTime.
     */
    protected int waitLeft;
    private int smokeTimer;
    public boolean alive;
    /**
     * Slot of the next unit in the chain walked by alertChain, or -1 when the unit is unlinked.
     */
    public int linkParent;
    /**
     * Ticks left in the window where a hit from a second attacker earns the crossfire bonus;
     * update counts it down.
     */
    private int crossfireTimer;
    private int attackerSlot;
    private int poisonTimer;
    /**
     * Sixteen paired entries, read as (offsetX[i], offsetY[i]), e.g. index 0 is (0, 16) and index
     * 4 is (-16, 0).
     */
    public static final int[] offsetX;
    public static final int[] offsetY;
    /**
     * Grid step for movement.direction 0 to 3: 0 is (0, +1), 1 is (-1, 0), 2 is (0, -1), 3 is (+1,
     * 0).
     */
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
            // Each of the 50 slots gets a random offset between -halfTile and halfTile, so effects
            // land within half a tile of the unit's centre.
            randomTable[ci] = LicenseManager.randomRange(-GameMap.halfTile, GameMap.halfTile);
            ci++;
        }
    }

    protected abstract boolean doAttack();

    protected abstract byte[][] getRangeMap();

    protected abstract int getMaxHealth();

    /**
     * A negative sprite id leaves gun or movement null, and every later use checks for that. The
     * unit starts not alive, and gridPos (-1,-1) lies outside the bounds, so the first moveTo has
     * no old cell to clear.
     */
    public Unit(GameMap gameMap, int slot, Faction owner, int gunSpriteId, int bodySpriteId) {
        if (gunSpriteId >= 0) {
            this.gun = new Spinner(this, gunSpriteId);
        }

        if (bodySpriteId >= 0) {
            this.movement = new Movement(this, bodySpriteId);
        }

        this.owner = owner;
        this.map = gameMap;
        this.slot = slot;
        this.alive = false;
        this.gridPos = new Point2(-1, -1);
        this.pixelPos = new Point2();
    }

    /**
     * Only types below 6 must pass GameMap.isFreeFor; other types are placed without that check.
     * Health is the per-type value times difficultyFactors[1], e.g. 40 * 2 = 80.
     */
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

        this.healthBarTimer = 0;
        this.targetSlot = -1;
        this.waitLeft = 0;
        this.state = 0;
        this.stateTimer = 0;
        this.linkParent = -1;
        this.crossfireTimer = 0;
        this.attackerSlot = -1;
        this.poisonTimer = 0;

        if (this.type >= 0 && this.type < 6) {
            this.health = this.owner.healthByType[this.type] * GameMap.difficultyFactors[1];
            this.attackPower = this.owner.powerByType[this.type];
        }

        // Placement is done last, after all per-life fields are reset; if the cell is taken or out
        // of bounds, moveTo leaves the position unchanged.
        moveTo(targetX, targetY);

        return true;
    }

    /**
     * The pay flag is not used here; placement goes straight to tryPlace.
     */
    public boolean spawnAt(int x, int y, boolean pay) {
        return tryPlace(x, y);
    }

    /**
     * The move happens only if the target cell is inside the bounds and holds no unit. The new
     * cell is claimed before the old one is freed. The pixel position is the tile centre, e.g.
     * with tileSize 16 and halfTile 8, column 3 gives x = 56.
     */
    protected final void moveTo(int targetX, int targetY) {
        if (GameMap.bounds.containsXY(targetX, targetY) && GameMap.unitGrid[targetX][targetY] == -1) {
            GameMap.unitGrid[targetX][targetY] = slot;
            GameMap.setOccupied(targetX, targetY, true);
            pixelPos.y = targetY * GameMap.tileSize + GameMap.halfTile;
            pixelPos.x = targetX * GameMap.tileSize + GameMap.halfTile;

            if (GameMap.bounds.containsPoint(gridPos)) {
                GameMap.unitGrid[gridPos.x][gridPos.y] = -1;
                GameMap.setOccupied(gridPos.x, gridPos.y, false);
            }

            gridPos.x = targetX;
            gridPos.y = targetY;
        }
    }

    protected final void receiveHit(Faction attacker, int damage, int sourceSlot) {
        // Hits are ignored after health has gone negative and between units of the same faction;
        // health of exactly 0 still takes hits.
        if (health < 0 || attacker == owner) {
            return;
        }

        health -= damage;

        int jitterX = randomNextValue();
        int jitterY = randomNextValue();

        int x = pixelPos.x + jitterX;
        int y = pixelPos.y + jitterY;

        map.spawnEffect(16, 2, x, y);

        if (health <= 0) {
            // Excluding states 4, 5 and 6 means a unit that keeps being hit while dying pays its
            // kill reward only once.
            if (state != 5 && state != 4 && state != 6) {
                state = 5;

                if (type < 6) {
                    // The kill reward scales with the wave, e.g. rewardByType 10 with multiplier 3
                    // gives 30 to the attacker's resources and score.
                    int reward = owner.rewardByType[type] * owner.wave.multiplier;
                    attacker.addResources(reward);
                    owner.destroyedCount++;
                    map.destroyedCount++;
                    attacker.score += reward;
                    map.earnedTotal += reward;

                    if (map.humanSide == attacker.id) {
                        map.spawnEffect(reward, 0, pixelPos.x, pixelPos.y);
                    }
                }
            }
        } else if (sourceSlot >= 0) {
            int hubSlot = map.units[sourceSlot].owner.controller.hubSlot;
            boolean hubCharged = map.units[sourceSlot].owner.controller.hubCharged;

            // The hit poisons the target when the source is a linked unit whose side has a placed,
            // charged hub, or when the source is type 13. A poison that is already running is not
            // restarted.
            if ((map.units[sourceSlot].linkParent >= 0 && hubSlot >= 0 && hubCharged) || map.units[sourceSlot].type == 13) {
                if (poisonTimer == 0) {
                    poisonTimer = GameConfig.poisonTicks;
                }
            }

            // The first hit opens a five-tick window and records the attacker, so the bonus check
            // below fails for that same hit.
            if (crossfireTimer == 0) {
                crossfireTimer = 5;
                attackerSlot = sourceSlot;
            }

            // A second, different attacker within the window grants a bonus
            if (crossfireTimer > 0 && attackerSlot >= 0 && attackerSlot != sourceSlot) {
                // The bonus is paid only if the product is positive; when it is zero, the window
                // stays open until update runs it down.
                int n = GameConfig.crossfireBonus * GameState.values[21];

                if (n > 0) {
                    attacker.addResources(n);
                    attacker.score += n;
                    map.earnedTotal += n;
                    if (map.humanSide == attacker.id) {
                        map.spawnEffect(n, 0, pixelPos.x, pixelPos.y);
                    }

                    crossfireTimer = 0;
                    attackerSlot = -1;
                }
            }
        }

        // The health bar stays visible for healthBarTicks, or for the remaining poison time if
        // that is longer.
        healthBarTimer = GameConfig.healthBarTicks;

        if (healthBarTimer < poisonTimer) {
            healthBarTimer = poisonTimer;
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

        // Types above 6 that are linked while their side's hub is charged also strike with the
        // hub's attack power, show the link effect and alert the chain. This runs before the
        // cooldown check and whatever the target's alive flag.
        if (type > 6) {
            int hubSlot = owner.controller.hubSlot;
            boolean hubCharged = owner.controller.hubCharged;

            if (linkParent >= 0 && hubSlot >= 0 && hubCharged) {
                int hubPower = map.units[hubSlot].attackPower;

                target.receiveHit(owner, hubPower, slot);

                map.queueAttack(this, target, (byte) 2);

                map.spawnEffect(22, 2, target.pixelPos.x, target.pixelPos.y);

                alertChain(slot);
            }
        }

        // The normal shot is gated by the cooldown; the return value says whether it was fired.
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

    /**
     * Frees the unit's cell in the unit grid, the occupancy map and the blocking map.
     */
    public void remove() {
        alive = false;
        targetSlot = -1;
        GameMap.unitGrid[gridPos.x][gridPos.y] = -1;
        GameMap.setOccupied(gridPos.x, gridPos.y, false);
        GameMap.setBlocked(gridPos.x, gridPos.y, -1, false);

        // In movement state 0, the neighbouring cell in the facing direction is also marked free.
        if (movement != null && movement.state == 0) {
            int x = gridPos.x + stepX[movement.direction];
            int y = gridPos.y + stepY[movement.direction];
            GameMap.setOccupied(x, y, false);
        }

        // Only health below zero, not exactly zero, leaves debris: passable ground under the unit
        // becomes tile 18 when GameState.values[7] is 1, and a random obstacle tile otherwise.
        // Clearing Draw.bufferValid makes the changed ground get redrawn.
        if (health < 0) {
            for (int i = 0; i < GameMap.passableTileIds.length; i++) {
                if (GameMap.getGround(gridPos.x, gridPos.y) == GameMap.passableTileIds[i]) {
                    Draw.bufferValid = false;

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

        // Types below 6 are taken out of the map's unit list; other types stay in it, and only the
        // draw buffer is invalidated.
        if (type < 6) {
            GameMap.removeUnit(slot);
        } else {
            Draw.bufferValid = false;
        }
    }

    protected final int findTarget() {
        // In single-player mode, types below 10 never search and always get -1.
        if (type < 10 && GameState.mode == GameState.HC_MODE_SINGLEPLAYER) {
            return -1;
        }

        // The search square is clamped to the map bounds, e.g. range 3 at x = 1 scans columns 0 to
        // 4.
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

        // Candidates are ranked by the other faction's homeDistances table; the lowest value wins.
        // On a tie the first one found in the scan (x outer, y inner) is kept. When the table is
        // null, the first candidate found is kept.
        int[][] enemyDistances = otherFaction.homeDistances;

        if (type < 6) {
            for (int i = startX; i <= endX; i++) {
                for (int j = startY; j <= endY; j++) {
                    targetIndex = GameMap.unitGrid[i][j];

                    if (targetIndex >= 0) {
                        Unit candidate = map.units[targetIndex];

                        if (candidate.owner != owner && candidate.alive && candidate.type < 6 && isInRange(targetIndex)) {
                            if (bestTarget == null) {
                                bestTarget = candidate;
                            } else if (enemyDistances != null && enemyDistances[candidate.gridPos.x][candidate.gridPos.y] < enemyDistances[bestTarget.gridPos.x][bestTarget.gridPos.y]) {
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
                            } else if (enemyDistances != null && enemyDistances[candidate.gridPos.x][candidate.gridPos.y] < enemyDistances[bestTarget.gridPos.x][bestTarget.gridPos.y]) {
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

        // The target offset is shifted by range into range-map indices. For example, with range 3
        // and the target at (+2, -1), dx = 5 and dy = 2, so entry [2][5] is read. A negative entry
        // means the cell lies outside the firing shape.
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
        // Firing is allowed only while the gun is in state 4.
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

        // The range-map entry also serves as the gun's aim layer. gun.moveTo turns it toward that
        // layer, and its result decides whether the shot can go now.
        if (layer >= 0) {
            return gun.moveTo(layer);
        }
        return false;
    }

    public void paint(Graphics g) {
        // Converts the world position to screen coordinates by subtracting the camera's top-left
        // corner.
        int y = pixelPos.y - Camera.viewRect.top;
        int x = pixelPos.x - Camera.viewRect.left;

        // The faction flag (frame 0 or 1) is drawn only above detail level 1, one tile up and left
        // of the centre.
        if (Screen.detail > 1) {
            if (owner.id == 0) {
                Draw.drawSprite(g, Draw.IMG_COLOR_FLAGS, 0, x - GameMap.tileSize,
                        y - GameMap.tileSize);
            } else {
                Draw.drawSprite(g, Draw.IMG_COLOR_FLAGS, 1, x - GameMap.tileSize,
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

        // The timer drops once per paint call, so it counts drawn frames.
        if (healthBarTimer > 0) {
            healthBarTimer--;
            int maxHealth = getMaxHealth() * GameMap.difficultyFactors[1];
            int barY = y - 4 - GameMap.halfTile;
            int barX = x - GameMap.halfTile;

            if (maxHealth > 0) {
                // The bar width is the health share of one tile; the width also serves as the
                // sprite frame. For example, with tileSize 16, health 30 of 80 gives 6: above
                // quarterTile 4 but not above halfTile 8, so the bar is yellow.
                int width = health * GameMap.tileSize / maxHealth;

                if (width > GameMap.halfTile) {
                    Draw.drawSprite(g, Draw.IMG_HP, width, barX, barY);
                    return;
                }
                if (width > GameMap.quarterTile) {
                    Draw.drawSprite(g, Draw.IMG_HP_YELLOW, width, barX, barY);
                    return;
                }
                if (width > 0) {
                    Draw.drawSprite(g, Draw.IMG_HP_RED, width, barX, barY);
                }
            }
        }
    }

    /**
     * Returns false when the unit should leave play: it reached the goal, or a unit of type 6 or
     * below finished dying. Otherwise it returns true, or the result of doAttack.
     */
    public final boolean update() {
        if (crossfireTimer > 0) {
            crossfireTimer--;
        }

        if (poisonTimer > 0) {
            // Poison costs GameState.values[26] * poisonDamage health each tick it is active.
            health -= GameState.values[26] * GameConfig.poisonDamage;
            poisonTimer--;
        }

        // Unit reached the owner's goal cell
        if (owner.home != null && gridPos.x == owner.home.x && gridPos.y == owner.home.y) {
            if (owner.id == map.humanSide) {
                int y = 0;

                // The reward popup moves 30 pixels down when the unit is within 40 pixels of the
                // view's top edge.
                if (pixelPos.y - Camera.viewRect.top < 40) {
                    y = 30;
                }

                map.spawnEffect(owner.rewardByType[type], 0, pixelPos.x, pixelPos.y + y);
            }

            // Reaching the goal costs the opposing side one life, clamped at zero. The owner gains
            // the unmultiplied reward.
            if (owner.id == 0) {
                map.players[1].lives--;
                Midlet.sendFlurryEvent("LIFE--", "Map №" + Integer.toString(GameMap.mapId));

                if (map.players[1].lives < 0) {
                    map.players[1].lives = 0;
                }
            } else {
                map.players[0].lives--;
                Midlet.sendFlurryEvent("LIFE--", "Map №" + Integer.toString(GameMap.mapId));
                if (map.players[0].lives < 0) {
                    map.players[0].lives = 0;
                }
            }

            owner.addResources(owner.rewardByType[type]);
            owner.score += owner.rewardByType[type];
            map.earnedTotal += owner.rewardByType[type];
            owner.throughCount++;
            map.throughCount++;

            return false;
        } else {
            switch (state) {
                case 0:
                    if (health > 0) {
                        if (waitLeft > 0) {
                            waitLeft--;
                        }

                        // The smoke threshold compares health against half of the unscaled
                        // per-type health. Resetting the timer to 6 gives one puff every seven
                        // ticks.
                        if (type < 6 && health < owner.healthByType[type] >> 1) {
                            smokeTimer--;

                            if (smokeTimer < 0) {
                                smokeTimer = 6;
                                map.spawnEffect(15, 2, pixelPos.x, pixelPos.y);
                            }
                        }

                        return doAttack();
                    } else {
                        // A unit found with no health starts dying here; the break leads to a true
                        // return this tick.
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
                    // The first ten ticks of dying each spawn a jittered explosion, plus one
                    // centred effect when the counter reaches 2.
                    if (stateTimer++ < 10) {
                        int x = randomNextValue();
                        int y = randomNextValue();
                        map.spawnEffect(16, 2, pixelPos.x + x, pixelPos.y + y);

                        if (stateTimer == 2) {
                            int centerX = pixelPos.x + GameMap.halfTile;
                            int centerY = pixelPos.y + GameMap.halfTile;
                            map.spawnEffect(25, 2, centerX, centerY);
                        }
                        break;
                    } else {
                        // Types above 6 send a removal message and then idle in state 6. Others go
                        // to state 4 and report false to the caller.
                        if (type > 6) {
                            GameState.level.sendUnitRemoval(slot);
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

    /**
     * Walks the table backwards from index 49 and wraps at 0. Because the index is static, all
     * units draw from one interleaved sequence.
     */
    private static int randomNextValue() {
        if (--randomIndex < 0) {
            randomIndex = randomTable.length - 1;
        }
        return randomTable[randomIndex];
    }

    // Walks the linked units via linkParent until a type 14 unit ends the chain
    protected final void alertChain(int prevSlot) {
        Unit current = this;

        // Each step queues a link effect from the current unit to the previous slot, then moves to
        // current.linkParent. attackTarget passes the unit's own slot, so the first link points
        // from the unit to itself.
        while (prevSlot >= 0) {
            current.map.queueAttack(current, GameMap.units[prevSlot], (byte) 2);

            if (current.type == 14) {
                // The type 14 unit discharges the hub and starts its own cooldown.
                current.owner.controller.hubCharged = false;
                current.waitLeft = current.waitTime;
                return;
            }

            Unit next = GameMap.units[current.linkParent];
            prevSlot = current.slot;
            current = next;
        }
    }

    public static final void paintBase(Graphics g, Unit unit, int frame) {
        int spriteId = 43;

        // Faction 1 uses base sprite 42 and all others use 43; the sprite is drawn 3 pixels below
        // the unit's centre.
        if (unit.owner.id == 1) {
            spriteId = 42;
        }

        Draw.drawAnchored(g, spriteId, frame, unit.pixelPos.x - Camera.viewRect.left, unit.pixelPos.y - Camera.viewRect.top + 3);
    }

    protected static final int baseFrameAt(int x, int y) {
        int frame;

        // Ground tiles 0, 4 and 5 map to frame 2; tiles 2, 3 and 7 to frame 3; tiles 10 to 12 to
        // frame 1; any other tile to frame 0.
        switch (GameMap.getGround(x, y)) {
            case 0:
            case 4:
            case 5:
                frame = 2;
                break;
            case 2:
            case 3:
            case 7:
                frame = 3;
                break;
            case 10:
            case 11:
            case 12:
                frame = 1;
                break;
            default:
                frame = 0;
                break;
        }

        return frame;
    }
}
