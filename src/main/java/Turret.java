/**
 * Defines a type 0 level entity that picks targets, fires at them using its owner's per-type
 * attack power and damage, and otherwise turns its path. The constructor takes range and a speed
 * value from Config and sets a fire delay of 5. Each think call resets the tracer and path, then
 * keeps attacking the current target while it is in range and targetable, clearing it once that
 * target's owner equals this one's. An out-of-range target is replaced through findTarget without
 * firing on that call. With no target, the path direction is set from tracer.ownerId << 2. attack
 * multiplies the level by 8 against type 4 targets and spawns an effect offset by path.index when
 * the base attack succeeds. It returns true for any index of 0 or above.
 */
final class Turret extends LevelMap {
   private static byte[][] rangeTable = new byte[][]{
              {-1, -1, -1, -1, 8, 8, 8, -1, -1, -1, -1},
              {-1, -1, 6, 7, 7, 8, 9, 9, 10, -1, -1},
              {-1, 6, 6, 7, 7, 8, 9, 9, 10, 10, -1},
              {-1, 5, 5, 6, 7, 8, 9, 10, 11, 11, -1},
              {4, 5, 5, 5, 6, 8, 10, 11, 11, 11, 12},
              {4, 4, 4, 4, 4, 0, 12, 12, 12, 12, 12},
              {4, 3, 3, 3, 2, 0, 14, 13, 13, 13, 12},
              {-1, 3, 3, 2, 1, 0, 15, 14, 13, 13, -1},
              {-1, 2, 2, 1, 1, 0, 15, 15, 14, 14, -1},
              {-1, -1, 2, 1, 1, 0, 15, 15, 14, -1, -1},
              {-1, -1, -1, -1, 0, 0, 0, -1, -1, -1, -1}};

   public Turret(Map map, int owner, Path path) {
      super(map, owner, path, 119, 118);
      this.type = 0;
      this.range = Config.turretRange;
      this.tracer.y = Config.turretSpeed;
      this.fireDelay = 5;
   }

   public final boolean think() {
      this.tracer.reset();
      this.path.reset();
      if (this.targetIndex >= 0) {
         if (this.isInRange(this.targetIndex)) {
            if (this.canTarget(this.targetIndex)) {
               this.attack(this.targetIndex, this.owner.attackPower[this.type]);
               if (this.targetIndex >= 0 && Map.levels[this.targetIndex].owner == this.owner) {
                  this.targetIndex = -1;
               }
            }
         } else {
            this.targetIndex = this.findTarget();
         }
      } else {
         int target;
         if ((target = this.findTarget()) >= 0) {
            if (this.canTarget(target)) {
               this.attack(target, this.owner.attackPower[this.type]);
               this.targetIndex = target;
            }
         } else {
            this.path.setDirection((byte)(this.tracer.ownerId << 2));
         }
      }

      return true;
   }

   public final boolean attack(int targetIndex, int level) {
      if (targetIndex < 0) {
         return false;
      } else {
         // eight times the power against type 4 targets
         if (Map.levels[targetIndex].type == 4) {
            level <<= 3;
         }

         if(super.attack(targetIndex, level)) {
            this.map.spawnEffect(14, 2, this.position.x
               + xOffsets[this.path.index], this.position.y + yOffsets[this.path.index]);
         }

         return true;
      }
   }

   public final byte[][] getRangeTable() {
      return rangeTable;
   }

   protected final int getDamage() {
      return this.owner.damage[this.type];
   }
}
