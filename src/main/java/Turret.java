import javax.microedition.lcdui.Graphics;

/**
 * Type 14: the hub of its faction's link network (one per faction, UnitManager.hubSlot). It does
 * not fire; while it is charged (UnitManager.hubCharged) a linked tower's hit adds the hub's attackPower,
 * and alertChain puts the hub back on its waitTime cooldown. No rate or range upgrade.
 */
public final class Turret extends Unit {
   private int baseFrame;
   private int peakHealth;
   // the link reach of UnitManager.floodReach: 3 cells each way
   public static byte[][] shapes = new byte[][]{{6, 7, 7, 8, 9, 9, 10}, {5, 6, 7, 8, 9, 10, 11}, {5, 5, 6, 8, 10, 11, 11}, {4, 4, 4, -1, 12, 12, 12}, {3, 3, 2, 0, 14, 13, 13}, {3, 2, 1, 0, 15, 14, 13}, {2, 1, 1, 0, 15, 15, 14}};

   public Turret(GameMap map, int slot, Faction owner) {
      super(map, slot, owner, 12, -1);
      this.type = 14;
      this.health = GameConfig.turretHealth;
      this.peakHealth = this.health;
      this.range = 3;
   }

   public final boolean spawnAt(int x, int y, boolean pay) {
      if(GameMap.unitAt(x, y) == -1 && this.map.isTowerPad(x, y)) {
         if(pay) {
            if(this.owner.getResources() < GameConfig.turretPrice / (GameState.values[24] + 1)) {
               return false;
            }

            this.owner.spendResources(GameConfig.turretPrice / (GameState.values[24] + 1));
         }

         this.attackPower = GameConfig.turretPower;
         this.waitTime = GameConfig.turretWaitTime;
         this.range = 3;
         Draw.bufferValid = false;
         this.attackPrice = GameConfig.turretPrice / (GameState.values[24] + 1);
         this.ratePrice = -1;
         this.rangePrice = -1;
         this.rangeLevel = 0;
         this.rateLevel = 0;
         this.attackLevel = 0;
         this.baseFrame = Unit.baseFrameAt(x, y);
         super.tryPlace(x, y);
         this.owner.controller.hubSlot = this.slot;
         return true;
      } else {
         return false;
      }
   }

   public final boolean doAttack() {
      if(this.health > this.peakHealth) {
         this.peakHealth = this.health;
      }

      // cooldown over: the network is charged again
      if(this.waitLeft <= 0) {
         this.owner.controller.hubCharged = true;
      }

      return true;
   }

   public final void remove() {
      this.owner.controller.unlinkAll();
      super.remove();
   }

   public final byte[][] getRangeMap() {
      return shapes;
   }

   public final void paint(Graphics g) {
      this.paintBase(g, this, this.baseFrame);
      int screenY = this.pixelPos.y - Camera.viewRect.top;
      int screenX = this.pixelPos.x - Camera.viewRect.left;
      this.gun.draw(g, screenX, screenY);
      this.paintHealthBar(g, screenX, screenY);
   }

   protected final int getMaxHealth() {
      return this.peakHealth;
   }
}
