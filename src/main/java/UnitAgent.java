/*
 * Animates one pooled attack effect on a GameMap. start() arms it as a projectile (kind 0), which
 * flies in fixed-point steps toward the target's position on a random curve, or as a beam (kinds
 * 1 and 2), which links two units for a short delay. update() advances it once per tick, spawns
 * trail and impact effects through world.spawnEffect, and on impact damages enemy units in the 3x3
 * tiles around the landing point. paint() draws the projectile sprite or a jagged beam. reset()
 * ends the effect and returns the agent to the level's freeSlots under its slotIndex, so start() must
 * run again before reuse.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class UnitAgent
{
    private GameMap world;
    private int slotIndex;
    private byte kind;
    private int direction;
    /**
     * Set by start() and cleared by reset(); package-visible, so other classes in the package can
     * tell which agents are in use.
     */
    boolean active;
    private int x;
    private int y;
    private int scaledX;
    private int scaledY;
    private int velX;
    private int velY;
    private int accelX;
    private int accelY;
    /**
     * Projectile speed in pixels per step; start() divides the travel distance by it to get the
     * step count.
     */
    private byte speed;
    /**
     * For a projectile, the number of flight steps left. For a beam, it starts at 6, and paint()
     * then cycles it through 4 down to 0, firing sparks only on 0.
     */
    private int steps;
    private Unit source;
    private Unit target;
    /**
     * Beam lifetime in ticks, which update() counts down.
     */
    private byte delay;
    /**
     * Tile where the projectile landed. While both this and impactTileY are -1, impact has not
     * happened yet, which makes the impact code run only once.
     */
    private int impactTileX;
    private int impactTileY;
    /**
     * Pixel offsets from the sprite's top-left corner to the point where trail puffs spawn, one
     * pair per sprite direction 0 to 15.
     */
    private static byte[] TRAIL_DX;
    private static byte[] TRAIL_DY;
    /**
     * One RGB colour per drawn beam layer, indexed by layer number; BLUE_BEAM_COLORS is used for kind 1
     * and YELLOW_BEAM_COLORS for kind 2.
     */
    private static int[][] BLUE_BEAM_COLORS;
    private static int[][] YELLOW_BEAM_COLORS;
    /**
     * Small offsets from LicenseManager.randomRange(-3, 3), filled once at class load and cycled
     * by nextRandom(), so per-frame jitter needs no fresh random calls.
     */
    private static int[] RANDOM_TABLE;
    private static int randomIndex;
    
    static {
        UnitAgent.TRAIL_DX = new byte[] {10, 13, 15, 18, 20, 18, 15, 13, 10, 7, 5, 3, 0, 3, 5, 7};
        UnitAgent.TRAIL_DY = new byte[] {0, 3, 5, 7, 10, 13, 15, 17, 20, 17, 15, 13, 10, 7, 5, 3};
        UnitAgent.BLUE_BEAM_COLORS = new int[][] {{70, 70, 255}, {140, 140, 255}, {210, 210, 255}};
        UnitAgent.YELLOW_BEAM_COLORS = new int[][] {{255, 255, 70}, {255, 255, 140}, {255, 255, 210}};
        UnitAgent.RANDOM_TABLE = new int[100];
        for (int i = 0; i < 100; ++i)
        {
            UnitAgent.RANDOM_TABLE[i] = LicenseManager.randomRange(-3, 3);
        }
    }
    
    public UnitAgent(final GameMap world, final int slotIndex) {
        super();
        this.world = world;
        this.slotIndex = slotIndex;
        this.active = false;
    }
    
    /**
     * Arms the agent and marks it active. Kind 0 is a projectile from source toward target's
     * current pixel position; only the source is kept, so the target's later moves are ignored.
     * Kinds 1 and 2 are beams that keep both units.
     */
    public final void start(final Unit source, final Unit target, final byte kind) {
        this.active = true;
        this.steps = 0;
        this.kind = kind;
        switch (this.kind) {
            case 0: {
                this.source = source;
                final int spriteWidth = Draw.getWidth(Draw.IMG_ROCKET);
                final int spriteHeight = Draw.getHeight(Draw.IMG_ROCKET);
                // Centre sprite 13 on the source unit, since drawFrame is given the sprite's
                // top-left corner.
                this.x = this.source.pixelPos.x - (spriteWidth >> 1);
                this.y = this.source.pixelPos.y - (spriteHeight >> 1);
                this.speed = 2;
                this.direction = this.source.gun.position;
                this.impactTileX = -1;
                this.impactTileY = -1;
                this.delay = 0;
                final int targetX = target.pixelPos.x - (spriteWidth >> 1);
                final int startX = this.x;
                final int dx = targetX - startX;
                final int dxSquared = dx * dx;
                final int targetY = target.pixelPos.y - (spriteHeight >> 1);
                final int startY = this.y;
                final int dy = targetY - startY;
                final int dySquared = dy * dy;
                // positions and velocities use 5 fractional bits
                this.scaledX = startX << 5;
                this.scaledY = startY << 5;
                if (this.speed > 0) {
                    // Step count is the straight-line distance divided by speed: a 60 by 80 offset
                    // gives 100 / 2 = 50 steps.
                    this.steps = (int)(Math.sqrt(dxSquared + dySquared) / this.speed);
                    if (this.steps > 0) {
                        final int scaledDx = dx << 5;
                        final int scaledDy = dy << 5;
                        // Per-step velocity in 1/32 pixel: dx = 60 over 50 steps gives 1920 / 50 =
                        // 38.
                        this.velX = scaledDx / this.steps;
                        this.velY = scaledDy / this.steps;
                    }
                }
                // accelX and accelY act as a constant acceleration added to the velocity each step,
                // which bends the path.
                this.accelX = nextRandom();
                this.accelY = nextRandom();
                final int halfSteps = this.steps >> 1;
                // Starting the velocity low by acceleration times half the steps makes the bend
                // mostly cancel out. With accelX = 3 and 50 steps, the leftover drift is about 3 *
                // 50 / 2 = 75 thirty-seconds, roughly 2 pixels.
                this.velX -= this.accelX * halfSteps;
                this.velY -= this.accelY * halfSteps;
                break;
            }
            case 1:
            case 2: {
                this.delay = 20;
                this.speed = 0;
                this.source = source;
                this.target = target;
                this.steps = 6;
                break;
            }
        }
    }
    
    public final void update() {
        switch (this.kind) {
            case 0: {
                // Post-decrement, so the flight branch runs exactly steps times; the next update
                // falls through to the impact code.
                if (this.steps-- > 0) {
                    this.velX += this.accelX;
                    this.velY += this.accelY;
                    this.scaledX += this.velX;
                    this.scaledY += this.velY;
                    // Drop the 5 fraction bits to get whole pixels.
                    this.x = this.scaledX >> 5;
                    this.y = this.scaledY >> 5;
                    // A trail puff spawns every trailInterval steps. Effects level 0 turns puffs
                    // off, and levels outside 0 to 3 keep the default of 4.
                    int trailInterval = 4;
                    switch (Screen.detail) {
                        case 0: {
                            trailInterval = 0;
                            break;
                        }
                        case 1: {
                            trailInterval = 10;
                            break;
                        }
                        case 2: {
                            trailInterval = 6;
                            break;
                        }
                        case 3: {
                            trailInterval = 4;
                            break;
                        }
                    }
                    if (trailInterval > 0 && this.steps % trailInterval == 0) {
                        final int trailX = this.x + UnitAgent.TRAIL_DX[this.direction];
                        final int trailY = this.y + UnitAgent.TRAIL_DY[this.direction];
                        this.world.spawnEffect(14, 2, trailX, trailY);
                    }
                    int slope;
                    // -666 marks a slope that was not computed. In that case velX is 0 and the
                    // direction is set straight from the sign of velY.
                    final int noSlope = slope = -666;
                    if (this.velX != 0) {
                        // Slope is velY / velX scaled by 128. For example, velX = -32 and velY =
                        // 32 give slope -128; with velX negative, that lands in the band from -189
                        // to -83, so direction 2.
                        slope = (this.velY << 7) / this.velX;
                    }
                    else if (this.velY > 0) {
                        this.direction = 0;
                    }
                    else {
                        this.direction = 8;
                    }
                    // pick one of 16 sprite directions from the slope
                    if (slope != noSlope) {
                        chooseDirection: {
                            if (this.velX < 0) {
                                if (slope < -601) {
                                    this.direction = 0;
                                    break chooseDirection;
                                }
                                if (slope < -189) {
                                    this.direction = 1;
                                    break chooseDirection;
                                }
                                if (slope < -83) {
                                    this.direction = 2;
                                    break chooseDirection;
                                }
                                if (slope < -24) {
                                    this.direction = 3;
                                    break chooseDirection;
                                }
                                if (slope < 24) {
                                    this.direction = 4;
                                    break chooseDirection;
                                }
                                if (slope < 83) {
                                    this.direction = 5;
                                    break chooseDirection;
                                }
                                if (slope < 189) {
                                    this.direction = 6;
                                    break chooseDirection;
                                }
                                if (slope < 601) {
                                    this.direction = 7;
                                    break chooseDirection;
                                }
                                this.direction = 8;
                                break chooseDirection;
                            }
                            else {
                                if (slope < -601) {
                                    this.direction = 8;
                                    break chooseDirection;
                                }
                                if (slope < -189) {
                                    this.direction = 9;
                                    break chooseDirection;
                                }
                                if (slope < -83) {
                                    this.direction = 10;
                                    break chooseDirection;
                                }
                                if (slope < -24) {
                                    this.direction = 11;
                                    break chooseDirection;
                                }
                                if (slope < 24) {
                                    this.direction = 12;
                                    break chooseDirection;
                                }
                                if (slope < 83) {
                                    this.direction = 13;
                                    break chooseDirection;
                                }
                                if (slope < 189) {
                                    this.direction = 14;
                                    break chooseDirection;
                                }
                                if (slope < 601) {
                                    this.direction = 15;
                                    break chooseDirection;
                                }
                            }
                            // Reached only when velX is positive and the slope is 601 or more, a
                            // steep downward move. It shares direction 0 with the velX == 0, velY
                            // > 0 case.
                            this.direction = 0;
                        }
                    }
                    break;
                }
                // Impact: the tile is recorded and direction -1 hides the sprite. The next update
                // finds the tile already set and falls through to reset().
                if (this.impactTileX == -1 && this.impactTileY == -1) {
                    this.direction = -1;
                    // Adding half a tile before dividing rounds the position to the nearest tile.
                    this.impactTileX = (this.x + GameMap.halfTile) / GameMap.tileSize;
                    this.impactTileY = (this.y + GameMap.halfTile) / GameMap.tileSize;
                    final int left = this.impactTileX - 1;
                    final int top = this.impactTileY - 1;
                    final int right = this.impactTileX + 1;
                    final int bottom = this.impactTileY + 1;
                    // Clamp the 3x3 block to the map so an impact at the edge never indexes
                    // outside unitGrid.
                    final int fromX = (left < 0) ? 0 : left;
                    final int toX = (right >= GameMap.bounds.right) ? (GameMap.bounds.right - 1) : right;
                    final int fromY = (top < 0) ? 0 : top;
                    final int toY = (bottom >= GameMap.bounds.bottom) ? (GameMap.bounds.bottom - 1) : bottom;
                    // When GameState.values[7] is 0, two effects spawn at the impact point;
                    // otherwise nine spawn, each jittered by nextRandom() * 5 pixels.
                    if (GameState.values[7] == 0) {
                        this.world.spawnEffect(22, 2, this.x + 15, this.y + 15);
                        this.world.spawnEffect(25, 2, this.x + GameMap.halfTile, this.y + GameMap.halfTile);
                    }
                    else {
                        for (int i = 0; i < 9; ++i) {
                            this.world.spawnEffect(16, 2, this.x + nextRandom() * 5, this.y + nextRandom() * 5);
                        }
                    }
                    // damage every enemy unit in the 3x3 tiles around the impact
                    for (int j = fromX; j <= toX; ++j) {
                        for (int k = fromY; k <= toY; ++k) {
                            final int slot;
                            // A negative slot means no unit occupies that tile.
                            if ((slot = GameMap.unitGrid[j][k]) >= 0) {
                                final Unit unit;
                                // Only units with a different owner from the source are hit; the
                                // source's own side takes no damage.
                                if ((unit = GameMap.units[slot]) != null && unit.owner != this.source.owner) {
                                    int damage = this.source.attackPower;
                                    // A doubled hit happens when the draw is below values[25], so
                                    // the chance is values[25] out of GameConfig.critChanceDenominator; effect
                                    // 200 marks it on the target.
                                    if (new Random().nextInt(GameConfig.critChanceDenominator) % GameConfig.critChanceDenominator < GameState.values[25]) {
                                        damage <<= 1;
                                        this.world.spawnEffect(200, 1, unit.pixelPos.x, unit.pixelPos.y);
                                    }
                                    // Units of type below 6 take twice the power while
                                    // movement.state is below 2, so a doubled hit on them deals
                                    // four times attackPower.
                                    if (unit.type < 6) {
                                        if (unit.movement.state < 2) {
                                            unit.receiveHit(this.source.owner, damage << 1, this.source.slot);
                                        }
                                        else {
                                            unit.receiveHit(this.source.owner, damage, this.source.slot);
                                        }
                                    }
                                    else {
                                        unit.receiveHit(this.source.owner, damage, this.source.slot);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                this.reset();
                break;
            }
            case 1:
            case 2: {
                // A beam lasts 20 ticks after start(), then releases itself.
                if (this.delay > 0) {
                    --this.delay;
                    break;
                }
                this.reset();
                break;
            }
        }
    }
    
    /**
     * Restores the idle values and hands the agent back to the pool. The pool is reached through
     * GameState.level, not through the world field.
     */
    private void reset() {
        this.x = -1;
        this.y = -1;
        this.impactTileX = -1;
        this.impactTileY = -1;
        this.steps = 0;
        this.direction = 0;
        this.active = false;
        this.speed = 0;
        this.delay = 0;
        this.source = null;
        this.target = null;
        GameState.level.map.freeSlots.push(this.slotIndex);
    }
    
    /**
     * Walks the table backwards and wraps from 0 to 99. The first call returns entry 99, and the
     * sequence, shared by all agents, repeats every 100 calls.
     */
    private static int nextRandom() {
        if (--UnitAgent.randomIndex < 0) {
            UnitAgent.randomIndex = UnitAgent.RANDOM_TABLE.length - 1;
        }
        return UnitAgent.RANDOM_TABLE[UnitAgent.randomIndex];
    }
    
    public final void paint(final Graphics graphics) {
        switch (this.kind) {
            case 0: {
                // The map position is tested against the camera, then converted to screen
                // coordinates; direction -1 after impact keeps the sprite hidden.
                if (Camera.mapRect.containsXY(this.x, this.y) && this.direction >= 0) {
                    Draw.drawSprite(graphics, Draw.IMG_ROCKET, this.direction, this.x - Camera.viewRect.left, this.y - Camera.viewRect.top);
                    break;
                }
                break;
            }
            case 1:
            case 2: {
                // Beams are drawn only when GameState.state is 511576065 or 510658562, or when
                // GameState.mode is HC_MODE_MAIN_MENU.
                if (GameState.state != 511576065 && GameState.state != 510658562 && GameState.mode != GameState.HC_MODE_MAIN_MENU) {
                    break;
                }
                // If either end has died, paint() releases the beam itself instead of waiting for
                // update().
                if (this.source.alive && this.target.alive) {
                    final int targetScreenX = this.target.pixelPos.x - Camera.viewRect.left;
                    final int targetScreenY = this.target.pixelPos.y - Camera.viewRect.top;
                    final int sourceScreenX = this.source.pixelPos.x - Camera.viewRect.left;
                    int sourceScreenY = this.source.pixelPos.y - Camera.viewRect.top;
                    // Type 1 sources fire from a quarter tile above their centre.
                    if (this.source.type == 1) {
                        sourceScreenY -= GameMap.quarterTile;
                    }
                    // Drawing is skipped only when both ends are off screen; a beam with one
                    // visible end is still drawn.
                    if ((sourceScreenX < 0 || sourceScreenX > Screen.width || sourceScreenY < 0 || sourceScreenY > Screen.height) && (targetScreenX < 0 || targetScreenX > Screen.width || targetScreenY < 0 || targetScreenY > Screen.height)) {
                        break;
                    }
                    final int dx = targetScreenX - sourceScreenX;
                    final int dy = targetScreenY - sourceScreenY;
                    // the beam is split into roughly 10 pixel segments along its longer axis
                    int longest;
                    int segments;
                    // For example, dx = 95 and dy = 30 give longest = 9 and nine segments; a beam
                    // shorter than 10 pixels stays one straight segment.
                    if (LicenseManager.abs(dx) > LicenseManager.abs(dy)) {
                        longest = dx / 10;
                        segments = 1;
                    }
                    else {
                        longest = dy / 10;
                        segments = 1;
                    }
                    if (longest != 0) {
                        segments = LicenseManager.abs(longest);
                    }
                    // More layers are drawn at higher effects levels, and each layer gets its own
                    // jitter, which spreads them into a thicker beam.
                    int layers = 3;
                    switch (Screen.detail) {
                        case 0:
                        case 1: {
                            layers = 1;
                            break;
                        }
                        case 2: {
                            layers = 2;
                            break;
                        }
                        case 3: {
                            layers = 3;
                            break;
                        }
                    }
                    // steps cycles through 4 to 0 once per painted frame, so sparks appear on one
                    // frame in five.
                    --this.steps;
                    if (this.steps < 0) {
                        this.steps = 4;
                    }
                    for (int i = 0; i < layers; ++i) {
                        int fromX = sourceScreenX;
                        int fromY = sourceScreenY;
                        int toX = sourceScreenX;
                        int toY = sourceScreenY;
                        switch (this.kind) {
                            case 1: {
                                graphics.setColor(UnitAgent.BLUE_BEAM_COLORS[i][0], UnitAgent.BLUE_BEAM_COLORS[i][1], UnitAgent.BLUE_BEAM_COLORS[i][2]);
                                break;
                            }
                            case 2: {
                                graphics.setColor(UnitAgent.YELLOW_BEAM_COLORS[i][0], UnitAgent.YELLOW_BEAM_COLORS[i][1], UnitAgent.YELLOW_BEAM_COLORS[i][2]);
                                break;
                            }
                        }
                        for (int j = 0; j < segments; ++j) {
                            // The last segment snaps to the target so the accumulated jitter never
                            // leaves the beam short.
                            if (j == segments - 1) {
                                toX = targetScreenX;
                                toY = targetScreenY;
                            }
                            else {
                                // Each joint moves one segment's share of the line plus a random
                                // offset; the offsets add up along the beam.
                                toX += dx / segments + nextRandom();
                                toY += dy / segments + nextRandom();
                            }
                            // A segment is drawn when either of its ends lies strictly inside the
                            // screen.
                            if ((fromX > 0 && fromX < Screen.width && fromY > 0 && fromY < Screen.height) || (toX > 0 && toX < Screen.width && toY > 0 && toY < Screen.height)) {
                                graphics.drawLine(fromX, fromY, toX, toY);
                            }
                            // From effects level 2, the first layer on a spark frame spawns effect
                            // 25 at every third joint for kind 2 and effect 26 at odd joints for
                            // kind 1; joints are converted back to map coordinates.
                            if (Screen.detail > 1) {
                                if (this.kind == 2) {
                                    if (i == 0 && this.steps == 0 && j % 3 == 1) {
                                        this.world.spawnEffect(25, 2, toX + Camera.viewRect.left, toY + Camera.viewRect.top);
                                    }
                                }
                                else if (i == 0 && this.steps == 0 && (j & 0x1) == 0x1) {
                                    this.world.spawnEffect(26, 2, toX + Camera.viewRect.left, toY + Camera.viewRect.top);
                                }
                            }
                            fromX = toX;
                            fromY = toY;
                        }
                    }
                    return;
                }
                this.reset();
                return;
            }
        }
    }
}
