/**
 * Unit whose doAttack always ticks its movement, then, once findTarget reports a target, spawns an
 * effect at its own pixel position and hits every unit in the 3x3 cells around its grid cell with
 * its owner's power for its type. It returns false after such a blast and true when no target was
 * found.
 */
final class Bomber extends Unit {
   private static byte[][] rangeTable = new byte[][]{{1, 1, 1}, {1, 1, 1}, {1, 1, 1}};

   public Bomber(GameMap map, int slot, Faction owner) {
      super(map, slot, owner, -1, 137);
      this.type = 5;
      this.waitTime = GameConfig.bomberWaitTime;
      this.movement.speedLevel = GameConfig.bomberSpeedLevel;
      this.range = 1;
   }

   public final boolean doAttack() {
      this.movement.tick();
      int target;
      // findTarget gives a slot or a negative value; only the sign matters here, because the blast
      // hits whatever stands in the area rather than that slot.
      if((target = this.findTarget()) >= 0) {
         int minX = this.gridPos.x - 1;
         int minY = this.gridPos.y - 1;
         int maxX = this.gridPos.x + 1;
         int maxY = this.gridPos.y + 1;
         this.map.spawnEffect(22, 2, this.pixelPos.x, this.pixelPos.y);

         // hit every unit in the surrounding 3x3 cells
         for(int x = minX; x <= maxX; ++x) {
            for(int y = minY; y <= maxY; ++y) {
               int found;
               // The scan covers the centre cell too, so any unit registered on the bomber's own
               // cell is hit as well.
               if((found = GameMap.unitAt(x, y)) >= 0) {
                  GameMap.units[found].receiveHit(this.owner, this.owner.powerByType[this.type], -1);
               }
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public final byte[][] getRangeMap() {
      return rangeTable;
   }

   protected final int getMaxHealth() {
      return this.owner.healthByType[this.type];
   }
}
