/*
 * Moves one sprite cell by cell over a GameMap grid as a small state machine run by tick. State 4
 * picks a neighbour with a lower value in the map's distance field, state 1 rotates the facing
 * through animation frames, state 2 tries to claim the next cell, and state 0 slides the position
 * until a whole tile is crossed. Shared GameMap tables supply free cells, claim flags, other units and
 * the speed table. The unit is notified on each cell entered and on each turn or step. Nothing
 * runs while unit.health is zero or less.
 */
import javax.microedition.lcdui.Graphics;

public final class Movement {
    private Unit unit;
    private int spriteId;

    public byte direction;
    private byte nextDirection;
    /**
     * Rotation sign indexed by [from][to] direction: +1 or -1 steps the frames one way round, and
     * 0 means no turn.
     */
    private static byte[][] turnTable = { {  0,  1,  1, -1 }, { -1,  0,  1,  1 }, { -1, -1,  0,  1 }, {  1, -1, -1,  0 } };
    private byte step;

    public byte state;
    public byte speed;
    public byte speedLevel;
    private byte moveAccum;
    protected byte frame;
    private byte[] dirAnchors;
    private byte cycleLength;
    private byte delay;
    protected byte[] walkRunStarts;
    public byte walkRunLength;
    byte frameDelay = 0;
    byte frameTimer = 0;

    public int slowSteps;
    public int pauseSteps;
    private int stuckCounter;

    public Movement(Unit unit, int spriteId) {
        this.unit = unit;
        this.spriteId = spriteId;
        cycleLength = 12;
        walkRunLength = 0;
        if (spriteId >= 0) {
            // Frames beyond the first cycleLength are split into four walk runs. With 28 frames,
            // (28 - 12) >> 2 = 4, so the runs start at 12, 16, 20 and 24.
            walkRunLength = (byte) (Draw.getFrameCount(spriteId) - cycleLength >> 2);
            walkRunStarts = new byte[4];
            for (byte n = 0; n < 4; n++) walkRunStarts[n] = (byte) (cycleLength + n * walkRunLength);
        }
        dirAnchors = new byte[4];
        // The turn frames for each facing sit a quarter cycle apart: 0, 3, 6 and 9.
        for (byte n = 0; n < 4; n++) dirAnchors[n] = (byte) (n * (cycleLength >> 2));
        frame = dirAnchors[direction];
        state = 4;
        direction = 0;
        nextDirection = direction;
        speed = 1;
        delay = (byte) GameConfig.soldierTurnDelay;
        slowSteps = 0;
    }

    public final void reset() {
        state = 4;
        frame = 0;
        moveAccum = 0;
        delay = 1;
        direction = 0;
        nextDirection = direction;
        slowSteps = 0;
        if (walkRunLength > 0) frame = walkRunStarts[direction];
    }

    private void turnToward(byte targetDir) {
        if (unit.health <= 0) return;
        if (direction == targetDir) {
            // With the same facing, the walker claims the next cell by setting flag bit 1 and
            // starts moving, but only when that cell is free; otherwise it stays in its current
            // state.
            if (state == 4 || state == 2) {
                int nx = unit.gridPos.x + Unit.stepX[targetDir];
                int ny = unit.gridPos.y + Unit.stepY[targetDir];
                if (GameMap.isFreeFor(nx, ny, unit.owner)) {
                    GameMap.tileFlags[nx][ny] |= 1;
                    state = 0;
                }
                return;
            }
        } else {
            // Turning starts from the current facing's anchor frame and steps toward the target's
            // anchor.
            state = 1;
            frame = dirAnchors[direction];
            nextDirection = targetDir;
            step = turnTable[direction][targetDir];
        }
    }

    public final void tick() {
        if (unit.health <= 0) return;
        switch (state) {
            default:
                break;
            case 0:
                stuckCounter = 0;
                // Pause steps stand still and forward steps move one pixel; after that, speed is
                // speedLevel times the first speed table entry.
                if (pauseSteps > 0) {
                    pauseSteps--;
                    speed = 0;
                } else if (slowSteps > 0) {
                    slowSteps--;
                    speed = 1;
                } else {
                    speed = (byte) (speedLevel * GameMap.difficultyFactors[0]);
                }
                unit.pixelPos.x += Unit.stepX[direction] * speed;
                unit.pixelPos.y += Unit.stepY[direction] * speed;
                moveAccum += speed;
                if (walkRunLength > 0) {
                    // Cycles the walk run for this facing, advancing one frame every frameDelay +
                    // 1 ticks and wrapping to the run's first frame.
                    if (frame < walkRunStarts[direction] + walkRunLength - 1) {
                        if (frameTimer-- <= 0) {
                            frameTimer = frameDelay;
                            frame++;
                        }
                    } else {
                        frame = walkRunStarts[direction];
                    }
                }
                // Once a whole tile is crossed, the cell ahead is reported as entered and the
                // walker goes back to choosing a direction.
                if (moveAccum >= GameMap.tileSize) {
                    moveAccum = 0;
                    state = 4;
                    unit.moveTo(unit.gridPos.x + Unit.stepX[direction], unit.gridPos.y + Unit.stepY[direction]);
                    if (unit.type != 5) {
                        // Sends event 33 when moving on the vertical axis and 32 otherwise; type 5
                        // sends none.
                        if (Unit.stepX[direction] == 0) {
                            unit.map.spawnEffect(33, 3, unit.gridPos.x * GameMap.tileSize, unit.gridPos.y * GameMap.tileSize);
                        } else {
                            unit.map.spawnEffect(32, 3, unit.gridPos.x * GameMap.tileSize, unit.gridPos.y * GameMap.tileSize);
                        }
                    }
                }
                break;
            case 1:
                stuckCounter = 0;
                // Waits delay ticks between turn frames, then reloads delay from the GameConfig value
                // for unit.type.
                if (delay > 0) {
                    delay--;
                    break;
                }
                switch (unit.type) {
                    default:
                        delay = 0;
                        break;
                    case 0:
                        delay = (byte) GameConfig.soldierTurnDelay;
                        break;
                    case 1:
                        delay = (byte) GameConfig.patrolEnemyTurnDelay;
                        break;
                    case 3:
                        delay = (byte) GameConfig.speedRollerTurnDelay;
                        break;
                    case 5:
                        delay = (byte) GameConfig.bomberTurnDelay;
                        break;
                    case 4:
                        delay = (byte) GameConfig.jumperTurnDelay;
                        break;
                    case 2:
                        delay = 0;
                        break;
                }
                frame += step;
                // Frames wrap within 0..cycleLength-1, so turning from facing 0 to 3 with step -1
                // goes 0, 11, 10, 9 and reaches anchor 9.
                if (frame > cycleLength - 1) {
                    frame = 0;
                } else if (frame < 0) {
                    frame = (byte) (cycleLength - 1);
                }
                if (frame == dirAnchors[nextDirection]) {
                    direction = nextDirection;
                    state = 2;
                    if (unit.type != 5) {
                        if (Unit.stepX[direction] == 0) {
                            unit.map.spawnEffect(33, 3, unit.gridPos.x * GameMap.tileSize, unit.gridPos.y * GameMap.tileSize);
                        } else {
                            unit.map.spawnEffect(32, 3, unit.gridPos.x * GameMap.tileSize, unit.gridPos.y * GameMap.tileSize);
                        }
                    }
                    // When walk frames exist, the sprite switches to the new facing's walk run.
                    if (walkRunLength > 0) {
                        frame = walkRunStarts[direction];
                        break;
                    }
                }
                break;
            case 2:
                // Gives up after more than twenty failed tries to claim the cell ahead, then
                // chooses a direction again.
                if (stuckCounter++ > 20) {
                    stuckCounter = 0;
                    state = 4;
                    break;
                }
                turnToward(direction);
                break;
            case 4:
                byte bestDir = -1;
                boolean enemyWaiting = false;
                // Checks ahead, then direction+1, direction-1 and direction-2, wrapped to 0..3;
                // facing 0 checks 0, 1, 3, 2.
                for (byte n = 0; n < 4; n++) {
                    byte checkDir;
                    if (n < 2) {
                        checkDir = (byte) (direction + n);
                    } else if (n < 3) {
                        checkDir = (byte) (direction - 1);
                    } else {
                        checkDir = (byte) (direction - 2);
                    }
                    if (checkDir < 0) checkDir += 4;
                    if (checkDir > 3) checkDir -= 4;
                    int cx = unit.gridPos.x + Unit.stepX[checkDir];
                    int cy = unit.gridPos.y + Unit.stepY[checkDir];
                    if (GameMap.bounds.containsXY(cx, cy)) {
                        if (GameMap.isFreeFor(cx, cy, unit.owner)) {
                            int dist;
                            if ((dist = unit.owner.homeDistances[cx][cy]) >= 0) {
                                if (dist < unit.owner.homeDistances[unit.gridPos.x][unit.gridPos.y]) {
                                    turnToward(checkDir);
                                    // the new state is handled within the same tick
                                    tick();
                                    return;
                                }
                                // Keeps the first free neighbour with any valid distance as a
                                // fallback for when none is closer.
                                if (bestDir < 0) bestDir = checkDir;
                            }
                        } else {
                            int unitIdx;
                            int dist;
                            // A blocked, closer cell holding a unit with speed above 1 sets
                            // enemyWaiting, which cancels the fallback move.
                            if ((unitIdx = GameMap.unitAt(cx, cy)) >= 0
                                    && (dist = unit.owner.homeDistances[cx][cy]) >= 0
                                    && dist < unit.owner.homeDistances[unit.gridPos.x][unit.gridPos.y]
                                    && GameMap.units[unitIdx].movement.speed > 1) {
                                enemyWaiting = true;
                            }
                        }
                    }
                }
                // When no cell is closer, only a walker with speed above 1 takes the fallback, and
                // only when no such unit is waiting.
                if (speed > 1 && bestDir >= 0 && !enemyWaiting) {
                    turnToward(bestDir);
                    break;
                }
                break;
        }
    }

    public final void draw(Graphics g, int x, int y) {
        Draw.drawAnchored(g, spriteId, frame, x, y);
    }
}
