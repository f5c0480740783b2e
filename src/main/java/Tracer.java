/*
 * Animates one shot fired from a source LevelMap, in one of two forms chosen by the state passed
 * to launch. State 0 is a projectile kept in fixed point that curves toward the target under a
 * small random acceleration. It shows one of 16 sprite frames for its heading and, on arrival,
 * damages every enemy in the 3 by 3 cells around it. States 1 and 2 are beams redrawn each frame
 * as jittered lines between source and target for 20 updates. Callers launch, then update and
 * paint each frame; reset deactivates the object and removes the ownerId entry from the level's
 * tracers.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Tracer {
   private Map map;
   private int ownerId;
   /**
    * 0 selects the projectile, and 1 and 2 select the beam drawn with colorsA or colorsB; update
    * and paint do nothing for other values.
    */
   private byte state;
   /**
    * Projectile sprite frame, 0 to 15; set to -1 at impact so paint stops drawing it.
    */
   private int direction;
   boolean active;
   private int x;
   private int y;
   /**
    * x and y scaled by 32. update integrates velocity here and shifts right by 5 to get pixels.
    */
   private int px;
   private int py;
   private int velocityX;
   private int velocityY;
   /**
    * Per-update acceleration added to the velocity, taken from the shared random table.
    */
   private int stepX;
   private int stepY;
   /**
    * Projectile speed in pixels per update, used to turn distance into a number of updates.
    */
   private byte phase;
   /**
    * For the projectile, the updates left before impact. For the beam, a counter that paint cycles
    * from 4 down to 0 to time spark effects.
    */
   private int remaining;
   private LevelMap source;
   private LevelMap target;
   /**
    * Number of updates a beam stays alive before reset.
    */
   private byte delay;
   /**
    * Impact cell, -1 until the projectile detonates. Once it is set, the next expired update
    * resets the tracer.
    */
   private int lastCellX;
   private int lastCellY;
   /**
    * Trail offsets indexed by sprite frame, so direction must be 0 to 15 whenever a trail effect
    * spawns.
    */
   private static byte[] xOffsets = new byte[]{(byte)10, (byte)13, (byte)15, (byte)18, (byte)20, (byte)18, (byte)15, (byte)13, (byte)10, (byte)7, (byte)5, (byte)3, (byte)0, (byte)3, (byte)5, (byte)7};
   private static byte[] yOffsets = new byte[]{(byte)0, (byte)3, (byte)5, (byte)7, (byte)10, (byte)13, (byte)15, (byte)17, (byte)20, (byte)17, (byte)15, (byte)13, (byte)10, (byte)7, (byte)5, (byte)3};
   /**
    * Beam colours per strand, one table for state 1 and one for state 2. The row index is the
    * strand number, so at most three strands can be drawn.
    */
   private static int[][] colorsA = new int[][]{{70, 70, 255}, {140, 140, 255}, {210, 210, 255}};
   private static int[][] colorsB = new int[][]{{255, 255, 70}, {255, 255, 140}, {255, 255, 210}};
   private static int[] randomTable = new int[100];
   private static int randomIndex;

   public Tracer(Map map, int ownerId) {
      this.map = map;
      this.ownerId = ownerId;
      this.active = false;
   }

   public final void launch(LevelMap source, LevelMap target, byte state) {
      this.active = true;
      this.remaining = 0;
      this.state = state;
      switch (this.state) {
         case 0:
            this.source = source;
            int w = SpriteCache.getWidth(13);
            int h = SpriteCache.getHeight(13);
            // Offset by half the sprite size so the drawn sprite is centred on the source
            // position.
            this.x = this.source.position.x - (w >> 1);
            this.y = this.source.position.y - (h >> 1);
            this.phase = 2;
            this.direction = this.source.path.index;
            this.lastCellX = -1;
            this.lastCellY = -1;
            this.delay = 0;

            int dx;
            int dxSq = (dx = target.position.x - this.x) * dx;
            int dy;
            int dySq = (dy = target.position.y - this.y) * dy;

            // positions are kept in fixed point with 5 fractional bits
            this.px = this.x << 5;
            this.py = this.y << 5;

            if (this.phase > 0) {
               // Flight time is distance divided by speed. dx 60 and dy 80 give 100 pixels, so 50
               // updates, with velocities (60 << 5) / 50 = 38 and (80 << 5) / 50 = 51 in
               // 1/32-pixel units. A distance under two pixels leaves remaining at 0, so the first
               // update detonates.
               this.remaining = (int)(Math.sqrt((double)(dxSq + dySq)) / this.phase);
               if (this.remaining > 0) {
                  dx <<= 5;
                  dy <<= 5;

                  this.velocityX = dx / this.remaining;
                  this.velocityY = dy / this.remaining;
               }
            }

            this.stepX = nextRandom();
            this.stepY = nextRandom();

            // start bent away so the random acceleration brings it back on target
            dx = this.remaining >> 1;
            this.velocityX -= this.stepX * dx;
            this.velocityY -= this.stepY * dx;

            return;
         case 1:
         case 2:
            // For the beam, delay sets its lifetime in updates and remaining starts the spark
            // counter; the projectile fields keep their old values.
            this.delay = 20;
            this.phase = 0;
            this.source = source;
            this.target = target;
            this.remaining = 6;
         default:
      }
   }

   public final void update() {
      switch (this.state) {
         case 0:
            // Post-decrement, so the check sees the count before this update: with 50, fifty
            // updates move the projectile and the fifty-first detonates.
            if (this.remaining-- <= 0) {
               // Detonation happens only once. The update that sets the impact cell deals the
               // damage, and the next expired update finds the cell set and resets.
               if (this.lastCellX != -1 || this.lastCellY != -1) {
                  this.reset();
                  return;
               }

               this.direction = -1;
               // Adding half a tile rounds the top-left position to the nearest cell.
               this.lastCellX = (this.x + Map.halfTile) / Map.tileSize;
               this.lastCellY = (this.y + Map.halfTile) / Map.tileSize;

               int startCellX;
               int startCellY;
               int endCellX;
               int endCellY;
               int levelIndex;
               LevelMap levelMap;
               Random random;

               // A 3 by 3 block around the impact cell, clamped to the map, so an impact at an
               // edge covers fewer cells.
               startCellX = this.lastCellX - 1;
               startCellY = this.lastCellY - 1;
               endCellX = this.lastCellX + 1;
               endCellY = this.lastCellY + 1;

               if (startCellX < 0) {
                  startCellX = 0;
               }

               if (endCellX >= Map.mapBounds.right) {
                  endCellX = Map.mapBounds.right - 1;
               }

               if (startCellY < 0) {
                  startCellY = 0;
               }

               if (endCellY >= Map.mapBounds.bottom) {
                  endCellY = Map.mapBounds.bottom - 1;
               }

               // Flag 7 chooses between two fixed effects and nine effects scattered up to 15
               // pixels away using table values.
               if (GameState.flags[7] == 0) {
                  this.map.spawnEffect(22, 2, this.x + 15, this.y + 15);
                  this.map.spawnEffect(25, 2, this.x + Map.halfTile, this.y + Map.halfTile);
               } else {
                  for(int n = 0; n < 9; n++) {
                     int rx = this.nextRandom();
                     int ry = this.nextRandom();
                     this.map.spawnEffect(16, 2, this.x + rx * 5, this.y + ry * 5);
                  }
               }

               // damage every enemy in the 3x3 cells around the impact
               for(int cx = startCellX; cx <= endCellX; cx++) {
                  for(int cy = startCellY; cy <= endCellY; cy++) {
                     // A cell counts when it maps to an existing level entry whose owner differs
                     // from the source's. An entry covering several of the nine cells is hit once
                     // per cell.
                     if((levelIndex = Map.cellLevels[cx][cy]) >= 0
                        && (levelMap = Map.levels[levelIndex]) != null
                        && levelMap.owner != this.source.owner) {
                        int power = this.source.power;
                        // With a chance of flags[25] out of Config.randomRange, the power doubles
                        // and a marker effect spawns on the target.
                        if ((random = new Random()).nextInt(Config.randomRange) % Config.randomRange < GameState.flags[25]) {
                           power <<= 1;
                           this.map.spawnEffect(200, 1, levelMap.position.x, levelMap.position.y);
                        }

                        // Targets of type below 6 whose own tracer delay is under 2 take double
                        // power again, so a doubled roll reaches four times source.power.
                        if(levelMap.type < 6) {
                           if(levelMap.tracer.delay < 2) {
                              levelMap.hit(this.source.owner, power << 1, this.source.armor);
                           } else {
                              levelMap.hit(this.source.owner, power, this.source.armor);
                           }
                        } else {
                           levelMap.hit(this.source.owner, power, this.source.armor);
                        }
                     }
                  }
               }

               return;
            }

            // Acceleration is applied before moving, matching the start offset set in launch.
            this.velocityX += this.stepX;
            this.velocityY += this.stepY;
            this.px += this.velocityX;
            this.py += this.velocityY;
            this.x = this.px >> 5;
            this.y = this.py >> 5;

            // Trail spacing depends on the speed level: level 0 turns the trail off, and the
            // interval > 0 test keeps the modulo from dividing by zero. An unknown level keeps 4.
            int interval = 4;
            switch(DisplayConfig.speedLevel) {
               case 0:
                  interval = 0;
                  break;
               case 1:
                  interval = 10;
                  break;
               case 2:
                  interval = 6;
                  break;
               case 3:
                  interval = 4;
            }

            if(interval > 0 && this.remaining % interval == 0) {
               int spawnX = this.x + xOffsets[this.direction];
               int spawnY = this.y + yOffsets[this.direction];
               this.map.spawnEffect(14, 2, spawnX, spawnY);
            }

            // pick one of 16 sprite frames from the slope (scaled by 128)
            int angle = -666;
            if (this.velocityX != 0) {
               angle = (this.velocityY << 7) / this.velocityX;
            } else if (this.velocityY > 0) {
               this.direction = 0;
            } else {
               this.direction = 8;
            }

            if (angle != -666) {
               if (this.velocityX < 0) {
                  if (angle >= -601) {
                     if (angle < -189) {
                        this.direction = 1;
                     } else if (angle < -83) {
                        this.direction = 2;
                     } else if (angle < -24) {
                        this.direction = 3;
                     } else if (angle < 24) {
                        this.direction = 4;
                     } else if (angle < 83) {
                        this.direction = 5;
                     } else if (angle < 189) {
                        this.direction = 6;
                     } else if (angle < 601) {
                        this.direction = 7;
                     } else {
                        this.direction = 8;
                     }
                  } else {
                     this.direction = 0;
                  }
               } else {
                  if (angle < -601) {
                     this.direction = 8;
                  } else if (angle < -189) {
                     this.direction = 9;
                  } else if (angle < -83) {
                     this.direction = 10;
                  } else if (angle < -24) {
                     this.direction = 11;
                  } else if (angle < 24) {
                     this.direction = 12;
                  } else if (angle < 83) {
                     this.direction = 13;
                  } else if (angle < 189) {
                     this.direction = 14;
                  } else if (angle < 601) {
                     this.direction = 15;
                  } else {
                     this.direction = 0;
                  }
               }
            }

            return;
         case 1:
         case 2:
            // Beam states count delay down by one per update and reset when it reaches zero; paint
            // can reset earlier if either end dies.
            if(this.delay > 0) {
               this.delay--;
               return;
            }

            this.reset();
         default:
      }
   }

   /**
    * Clears the flight and beam fields, deactivates the tracer, then removes the ownerId entry
    * from the current level's tracers.
    */
   private void reset() {
      this.x = -1;
      this.y = -1;
      this.lastCellX = -1;
      this.lastCellY = -1;
      this.remaining = 0;
      this.direction = 0;
      this.active = false;
      this.phase = 0;
      this.delay = 0;
      this.source = null;
      this.target = null;
      GameState.game.level.tracers.remove(this.ownerId);
   }

   /**
    * Walks the shared table backwards, wrapping from index 0 to 99. All instances advance the same
    * index, so their sequences interleave.
    */
   private static int nextRandom() {
      if(--randomIndex < 0) {
         randomIndex = randomTable.length - 1;
      }

      return randomTable[randomIndex];
   }

   public final void paint(Graphics g) {
      switch (this.state) {
         case 0:
            // Drawn only while the position lies inside Camera.mapRect and before impact. World
            // coordinates become screen coordinates by subtracting the view's top-left corner.
            if (Camera.mapRect.contains(this.x, this.y) && this.direction >= 0) {
               SpriteCache.drawSprite(g, 13, this.direction, this.x - Camera.viewRect.left, this.y - Camera.viewRect.top);
               return;
            }

            return;
         case 1:
         case 2:
            // The beam is drawn only in two specific screen states or in mode 2. If either end is
            // no longer alive, the beam resets instead of drawing.
            if (GameState.screenState == 511576065 || GameState.screenState == 510658562 || GameState.mode == 2) {
               if (this.source.alive && this.target.alive) {
                  int tx = this.target.position.x - Camera.viewRect.left;
                  int ty = this.target.position.y - Camera.viewRect.top;
                  int sx = this.source.position.x - Camera.viewRect.left;
                  int sy = this.source.position.y - Camera.viewRect.top;
                  // Sources of type 1 start the beam Map.heightOffset pixels higher.
                  if (this.source.type == 1) {
                     sy -= Map.heightOffset;
                  }

                  if (sx >= 0 && sx <= DisplayConfig.width && sy >= 0 && sy <= DisplayConfig.height || tx >= 0 && tx <= DisplayConfig.width && ty >= 0 && ty <= DisplayConfig.height) {
                     int dx = tx - sx;
                     int dy = ty - sy;
                     int distanceFactor;
                     // The segment count is the larger axis distance divided by 10. dx 95 and dy
                     // -40 give 9 steps of (10, -4) each; under 10 pixels the beam is a single
                     // segment.
                     if (MathUtil.abs(dx) > MathUtil.abs(dy)) {
                        distanceFactor = dx / 10;
                     } else {
                        distanceFactor = dy / 10;
                     }

                     // split the beam into segments of about 10 pixels
                     int steps;
                     if (distanceFactor != 0) {
                        steps = MathUtil.abs(distanceFactor);
                        dx /= steps;
                        dy /= steps;
                     } else {
                        steps = 1;
                     }

                     // One to three overlaid strands by speed level, each drawn in the next colour
                     // row.
                     int c;
                     switch (DisplayConfig.speedLevel) {
                        case 0:
                        case 1:
                           c = 1;
                           break;
                        case 2:
                           c = 2;
                           break;
                        case 3:
                           c = 3;
                           break;
                        default:
                           c = 3;
                     }

                     // Advanced once per paint call, cycling from 4 down to 0; sparks spawn only
                     // on the paint where it is 0.
                     --this.remaining;
                     if (this.remaining < 0) {
                        this.remaining = 4;
                     }

                     for(int i = 0; i < c; i++) {
                        int currentX = sx;
                        int currentY = sy;

                        int nextX = sx;
                        int nextY = sy;
                        switch(this.state) {
                           case 1:
                              g.setColor(colorsA[i][0], colorsA[i][1], colorsA[i][2]);
                              break;
                           case 2:
                              g.setColor(colorsB[i][0], colorsB[i][1], colorsB[i][2]);
                        }

                        // Each point adds fresh jitter on top of the step, so the strands differ
                        // from each other. The last point snaps to the target, so truncated steps
                        // and jitter never leave a gap.
                        for (int j = 0; j < steps; j++) {
                           if(j == steps - 1) {
                              nextX = tx;
                              nextY = ty;
                           } else {
                              nextX += dx + this.nextRandom();
                              nextY += dy + this.nextRandom();
                           }

                           // A segment is drawn when either of its ends lies strictly inside the
                           // screen.
                           if (currentX > 0 && currentX < DisplayConfig.width && currentY > 0 && currentY < DisplayConfig.height || nextX > 0 && nextX < DisplayConfig.width && nextY > 0 && nextY < DisplayConfig.height) {
                              g.drawLine(currentX, currentY, nextX, nextY);
                           }

                           // Sparks need a speed level above 1 and come from the first strand
                           // only: state 2 places them on every third point, state 1 on every
                           // other point. Points are converted back to world coordinates for
                           // spawnEffect.
                           if (DisplayConfig.speedLevel > 1) {
                              if (this.state == 2) {
                                 if (i == 0 && this.remaining == 0 && j % 3 == 1) {
                                    this.map.spawnEffect(25, 2, nextX + Camera.viewRect.left, nextY + Camera.viewRect.top);
                                 }
                              } else if (i == 0 && this.remaining == 0 && (j & 1) == 1) {
                                 this.map.spawnEffect(26, 2, nextX + Camera.viewRect.left, nextY + Camera.viewRect.top);
                              }
                           }

                           currentX = nextX;
                           currentY = nextY;
                        }
                     }
                  }
               } else {
                  this.reset();
               }
            }
         default:
      }
   }

   static {
      // Fills the shared table once, at class load, with values from MathUtil.random(-3, 3).
      for(int i = 0; i < 100; i++) {
         randomTable[i] = MathUtil.random(-3, 3);
      }

   }
}
