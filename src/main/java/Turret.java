import javax.microedition.lcdui.Graphics;

/**
 * Type 14: the hub of its faction's link network (one per faction, UnitManager.selected). It does
 * not fire; while it is charged (UnitManager.dirty) a linked tower's hit adds the hub's reloadTime,
 * and alertChain puts the hub back on its waitTime cooldown. No rate or range upgrade.
 */
public final class Turret extends Unit {
   private int trackIndex;
   private int peakValue;
   // the link reach of UnitManager.floodReach: 3 cells each way
   public static byte[][] shapes = new byte[][]{{6, 7, 7, 8, 9, 9, 10}, {5, 6, 7, 8, 9, 10, 11}, {5, 5, 6, 8, 10, 11, 11}, {4, 4, 4, -1, 12, 12, 12}, {3, 3, 2, 0, 14, 13, 13}, {3, 2, 1, 0, 15, 14, 13}, {2, 1, 1, 0, 15, 15, 14}};

   public Turret(GameMap map, int slot, Faction owner) {
      super(map, slot, owner, 12, -1);
      this.type = 14;
      this.health = GameConfig.timerLimit;
      this.peakValue = this.health;
      this.range = 3;
   }

   public final boolean spawnAt(int x, int y, boolean pay) {
      if(GameMap.unitAt(x, y) == -1 && this.map.isSolid(x, y)) {
         if(pay) {
            if(this.owner.getResources() < GameConfig.timerStep / (GameState.values[24] + 1)) {
               return false;
            }

            this.owner.spendResources(GameConfig.timerStep / (GameState.values[24] + 1));
         }

         this.reloadTime = GameConfig.bonusLimit;
         this.waitTime = GameConfig.bonusDelayTicks;
         this.range = 3;
         Draw.bufferFailed = false;
         this.damage = GameConfig.timerStep / (GameState.values[24] + 1);
         this.lossCount = -1;
         this.cost = -1;
         this.speed = 0;
         this.killCount = 0;
         this.money = 0;
         this.trackIndex = Unit.terrainCost(x, y);
         super.tryPlace(x, y);
         this.owner.controller.selected = this.slot;
         return true;
      } else {
         return false;
      }
   }

   public final boolean doAttack() {
      if(this.health > this.peakValue) {
         this.peakValue = this.health;
      }

      // cooldown over: the network is charged again
      if(this.waitLeft <= 0) {
         this.owner.controller.dirty = true;
      }

      return true;
   }

   public final void remove() {
      this.owner.controller.deselect();
      super.remove();
   }

   public final byte[][] getRangeMap() {
      return shapes;
   }

   public final void paint(Graphics g) {
      this.paintMarker(g, this, this.trackIndex);
      int screenY = this.pixelPos.y - Camera.viewRect.top;
      int screenX = this.pixelPos.x - Camera.viewRect.left;
      this.gun.draw(g, screenX, screenY);
      this.paintHealthBar(g, screenX, screenY);
   }

   protected final int getMaxHealth() {
      return this.peakValue;
   }
}
