/*
 * Tower unit placed on tower pads that holds a target and fires on a cooldown, pausing the
 * victim's movement. spawnAt checks the cell and the price, resets upgrade state and places the
 * unit. doAttack advances the gun, counts down the cooldown and either fires at the held target
 * through attackTarget or picks a new one. The range level picks which square lookup table
 * getRangeMap returns, and paint draws the base, the gun and the health bar relative to the
 * camera.
 */
import javax.microedition.lcdui.Graphics;

public final class Cannon extends Unit {
   private int baseFrame;
   /**
    * Highest health seen so far; doAttack raises it whenever health grows, and getMaxHealth
    * returns it, so the health bar compares against the best value reached.
    */
   private int peakHealth;
   /**
    * Range tables are square with side 2*range+1: 5x5 here for range 2, then 7, 9 and 11 in the
    * three tables below for ranges 3 to 5.
    */
   public static byte[][] rangeTable = new byte[][]{{6, 7, 8, 9, 10}, {5, 6, 8, 10, 11}, {4, 4, -1, 12, 12}, {3, 2, 0, 14, 13}, {2, 1, 0, 15, 14}};
   private static byte[][] rangeTableB = new byte[][]{{-1, 7, 7, 8, 9, 9, -1}, {5, 6, 7, 8, 9, 10, 11}, {5, 5, 6, 8, 10, 11, 11}, {4, 4, 4, -1, 12, 12, 12}, {3, 3, 2, 0, 14, 13, 13}, {3, 2, 1, 0, 15, 14, 13}, {-1, 1, 1, 0, 15, 15, -1}};
   private static byte[][] rangeTableC = new byte[][]{{-1, -1, -1, 7, 8, 9, -1, -1, -1}, {-1, 6, 7, 7, 8, 9, 9, 10, -1}, {-1, 5, 6, 7, 8, 9, 10, 11, -1}, {5, 5, 5, 6, 8, 10, 11, 11, 11}, {4, 4, 4, 4, -1, 12, 12, 12, 12}, {3, 3, 3, 2, 0, 14, 13, 13, 13}, {-1, 3, 2, 1, 0, 15, 14, 13, -1}, {-1, 2, 1, 1, 0, 15, 15, 14, -1}, {-1, -1, -1, 1, 0, 15, -1, -1, -1}};
   private static byte[][] rangeTableD = new byte[][]{{-1, -1, -1, 7, 7, 8, 9, 9, -1, -1, -1}, {-1, -1, 7, 7, 7, 8, 9, 9, 9, -1, -1}, {-1, 5, 6, 7, 7, 8, 9, 9, 10, 11, -1}, {5, 5, 5, 6, 7, 8, 9, 10, 11, 11, 11}, {4, 5, 5, 5, 6, 8, 10, 11, 11, 11, 12}, {4, 4, 4, 4, 4, -1, 12, 12, 12, 12, 12}, {4, 3, 3, 3, 2, 0, 14, 13, 13, 13, 12}, {3, 3, 3, 2, 1, 0, 15, 14, 13, 13, 13}, {-1, 3, 2, 1, 1, 0, 15, 15, 14, 13, -1}, {-1, -1, 1, 1, 1, 0, 15, 15, 15, -1, -1}, {-1, -1, -1, 1, 1, 0, 15, 15, -1, -1, -1}};

   public Cannon(GameMap map, int slot, Faction owner) {
      super(map, slot, owner, 11, -1);
      this.type = 13;
      this.health = GameConfig.cannonHealth;
      this.peakHealth = this.health;
      this.range = 2;
   }

   public final boolean spawnAt(int x, int y, boolean pay) {
      if(GameMap.unitAt(x, y) == -1 && this.map.isTowerPad(x, y)) {
         if(pay) {
            // The price is divided by values[24] + 1, so with values[24] = 1 a price of 100 costs
            // 50; integer division rounds down.
            if(this.owner.getResources() < GameConfig.cannonPrice / (GameState.values[24] + 1)) {
               return false;
            }

            this.owner.spendResources(GameConfig.cannonPrice / (GameState.values[24] + 1));
         }

         // Levels, prices and power are reset here so each placed cannon starts from base stats,
         // with attackPrice set to -1.
         this.attackPower = 0;
         this.waitTime = GameConfig.cannonWaitTime;
         this.range = 2;
         Draw.bufferValid = false;
         this.attackPrice = -1;
         this.ratePrice = GameConfig.cannonPrice / (GameState.values[24] + 1);
         this.rangePrice = GameConfig.cannonPrice / (GameState.values[24] + 1);
         this.rangeLevel = 0;
         this.rateLevel = 0;
         this.attackLevel = 0;
         // baseFrame is read from the cell before placement, and paint draws the base sprite with
         // it.
         this.baseFrame = Unit.baseFrameAt(x, y);
         super.tryPlace(x, y);
         return true;
      } else {
         return false;
      }
   }

   public final boolean doAttack() {
      this.gun.advance();
      // Tracks the highest health, so the health bar's maximum follows any health gain.
      if(this.health > this.peakHealth) {
         this.peakHealth = this.health;
      }

      if(this.waitLeft > 0) {
         --this.waitLeft;
      }

      // The held target is kept only while it is in range and alive; otherwise a new one is
      // searched for and shot at on a later call.
      if(this.targetSlot >= 0 && this.isInRange(this.targetSlot) && GameMap.units[this.targetSlot].alive) {
         if(this.canShootAt(this.targetSlot)) {
            this.attackTarget(this.targetSlot, GameConfig.cannonFreezeTicks);
         }

         return true;
      } else {
         int found;
         Unit candidate;
         // A found target is adopted only if its type is below 10, which covers the pooled kinds 0
         // to 5; types 10 and up are ignored.
         if((found = this.findTarget()) >= 0 && (candidate = GameMap.units[found]) != null && candidate.type < 10) {
            this.targetSlot = found;
         }

         return true;
      }
   }

   /**
    * Fires once: returns false while on cooldown or for a negative slot. For a live victim it
    * stores the target, queues the attack, pauses the victim's steps, spawns an effect, restarts
    * the cooldown and calls receiveHit with zero power.
    */
   public final boolean attackTarget(int target, int power) {
      if(this.waitLeft > 0) {
         return false;
      } else if(target < 0) {
         return false;
      } else {
         Unit victim;
         if((victim = GameMap.units[target]).alive) {
            this.targetSlot = target;
            this.map.queueAttack(this, victim, (byte)1);
            victim.movement.pauseSteps = GameConfig.cannonFreezeTicks;
            this.map.spawnEffect(27, 2, victim.pixelPos.x, victim.pixelPos.y);
            // Restarting waitLeft means doAttack's countdown must reach zero before attackTarget
            // will fire again.
            this.waitLeft = this.waitTime;
            victim.receiveHit(this.owner, 0, this.slot);
            // linked to the charged hub: add the hub's power as a second hit
            if(this.linkParent >= 0 && this.owner.controller.hubCharged && this.owner.controller.hubSlot >= 0) {
               int hubPower = GameMap.units[this.owner.controller.hubSlot].attackPower;
               victim.receiveHit(this.owner, hubPower, this.slot);
               this.map.queueAttack(this, victim, (byte)2);
               this.map.spawnEffect(22, 2, victim.pixelPos.x, victim.pixelPos.y);
               this.alertChain(this.slot);
            }
         } else {
            // A dead victim clears the lock, and true is still returned even though nothing was
            // fired.
            this.targetSlot = -1;
         }

         return true;
      }
   }

   public final byte[][] getRangeMap() {
      // Range values outside 2 to 5 fall back to the 5x5 table.
      switch(this.range) {
      case 2:
         return rangeTable;
      case 3:
         return rangeTableB;
      case 4:
         return rangeTableC;
      case 5:
         return rangeTableD;
      default:
         return rangeTable;
      }
   }

   public final void paint(Graphics g) {
      this.paintBase(g, this, this.baseFrame);
      // Screen coordinates are the pixel position minus the camera view's top-left corner.
      int screenY = this.pixelPos.y - Camera.viewRect.top;
      int screenX = this.pixelPos.x - Camera.viewRect.left;
      this.gun.draw(g, screenX, screenY);
      this.paintHealthBar(g, screenX, screenY);
   }

   protected final int getMaxHealth() {
      return this.peakHealth;
   }
}
