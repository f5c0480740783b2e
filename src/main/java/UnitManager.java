/**
 * Manages a faction's units in the shared GameMap.units array. With pools enabled it creates 120
 * units of kinds 0 to 5 up front at consecutive slots and keeps their free slots in per-kind
 * stacks; spawn pops one of those, or for kinds 10 to 14 builds a new unit in the first empty
 * slot. floodReach links the faction's units of type 10 and up into a tree rooted at the hub,
 * spreading outward and storing each unit's parent in linkParent.
 */
public final class UnitManager {
   /**
    * Pool size for each kind 0 to 5; Stage also uses these as bounds for random wave counts.
    */
   public static final int[] unitCaps = new int[]{20, 20, 20, 20, 20, 20};
   private FixedStack[] pools;
   private Faction owner;
   private GameMap world;
   /**
    * Slot of the type-14 unit, or -1; spawn refuses kind 14 while this is 0 or more.
    */
   public int hubSlot;
   /**
    * Read by Cannon.attackTarget to decide whether linked cannons add the hub's power.
    */
   public boolean hubCharged;
   /**
    * Two stacks of 1024 slots that floodReach uses in turn as the current and the next frontier.
    */
   private FixedStack[] reachStacks;

   public UnitManager(GameMap world, Faction owner, boolean createPools) {
      this.world = world;
      this.owner = owner;
      this.reachStacks = new FixedStack[2];
      this.reachStacks[0] = new FixedStack(1024);
      this.reachStacks[1] = new FixedStack(1024);
      this.hubSlot = -1;
      this.hubCharged = false;
      if(createPools) {
         this.pools = new FixedStack[6];

         for(int i = 0; i < 6; ++i) {
            this.pools[i] = new FixedStack(unitCaps[i]);
         }

         this.createUnits();
      }

   }

   /**
    * Pushes the slot onto the stack for its unit's type, so it only works for types 0 to 5, which
    * have pools.
    */
   public final void release(int slot) {
      byte type = GameMap.units[slot].type;
      this.pools[type].push(slot);
   }

   /**
    * Slots come from world.nextPoolSlot, one per unit, so each kind takes a block of 20: kind 0
    * first, then kind 1, up to kind 5.
    */
   private void createUnits() {
      for(int kind = 0; kind < 6; ++kind) {
         for(int n = 0; n < unitCaps[kind]; ++n) {
            switch(kind) {
            case 0:
               GameMap.units[this.world.nextPoolSlot] = new Soldier(this.world, this.world.nextPoolSlot, this.owner);
               break;
            case 1:
               GameMap.units[this.world.nextPoolSlot] = new PatrolEnemy(this.world, this.world.nextPoolSlot, this.owner);
               break;
            case 2:
               GameMap.units[this.world.nextPoolSlot] = new ShockUnit(this.world, this.world.nextPoolSlot, this.owner);
               break;
            case 3:
               GameMap.units[this.world.nextPoolSlot] = new SpeedRoller(this.world, this.world.nextPoolSlot, this.owner);
               break;
            case 4:
               GameMap.units[this.world.nextPoolSlot] = new Jumper(this.world, this.world.nextPoolSlot, this.owner);
               break;
            case 5:
               GameMap.units[this.world.nextPoolSlot] = new Bomber(this.world, this.world.nextPoolSlot, this.owner);
            }

            this.pools[kind].push(this.world.nextPoolSlot);
            ++this.world.nextPoolSlot;
         }
      }

   }

   public final int spawn(int kind, int x, int y, boolean pay) {
      int slot;
      // Kinds 6 to 9 or above 14 find an empty slot but construct nothing, so they return -1.
      if(kind >= 6) {
         slot = -1;

         for(int i = 0; i < GameMap.units.length; ++i) {
            if(GameMap.units[i] == null) {
               slot = i;
               break;
            }
         }

         if(slot >= 0) {
            switch(kind) {
            case 10:
               GameMap.units[slot] = new PathUnit(this.world, slot, this.owner);
               break;
            case 11:
               GameMap.units[slot] = new ChaseEnemy(this.world, slot, this.owner);
               break;
            case 12:
               GameMap.units[slot] = new WanderEnemy(this.world, slot, this.owner);
               break;
            case 13:
               GameMap.units[slot] = new Cannon(this.world, slot, this.owner);
               break;
            case 14:
               if(this.hubSlot >= 0) {
                  return -1;
               }

               GameMap.units[slot] = new Turret(this.world, slot, this.owner);
            }

            if(GameMap.units[slot] != null) {
               GameMap.units[slot].spawnAt(x, y, pay);
               return slot;
            }
         }

         return -1;
      } else {
         slot = this.pools[kind].pop();
         if(slot >= 0) {
            // When placement fails the slot goes back on its pool so it can be handed out again.
            if(GameMap.units[slot].spawnAt(x, y, pay)) {
               return slot;
            } else {
               this.pools[kind].push(slot);
               return -1;
            }
         } else {
            return -1;
         }
      }
   }

   /**
    * Clears the hub and the link of every own unit of type 10 and up.
    */
   public final void unlinkAll() {
      this.hubSlot = -1;

      for(int i = 0; i < GameMap.units.length; ++i) {
         Unit unit;
         if((unit = GameMap.units[i]) != null && unit.type >= 10 && unit.owner == this.owner) {
            unit.linkParent = -1;
         }
      }

   }

   public final void floodReach() {
      int hub;
      if((hub = this.hubSlot) < 0) {
         return;
      }

      for(int i = 0; i < GameMap.units.length; ++i) {
         Unit unit;
         if((unit = GameMap.units[i]) != null && unit.type >= 10 && unit.owner == this.owner) {
            unit.linkParent = -1;
         }
      }

      // The hub is its own parent, which marks it reached so the scan never adds it again.
      GameMap.units[hub].linkParent = GameMap.units[hub].slot;
      int changed = 1;
      int current = 0;
      int next = 1;
      this.reachStacks[0].push(this.hubSlot);

      // breadth-first spread over own units within 3 cells, alternating the two stacks
      while(changed != 0) {
         changed = 0;

         // pop yields -1 when the stack is empty, which ends this round's frontier.
         for(int from = this.reachStacks[current].pop(); from != -1; from = this.reachStacks[current].pop()) {
            int minX = GameMap.units[from].gridPos.x - 3;
            int minY = GameMap.units[from].gridPos.y - 3;
            int maxX = GameMap.units[from].gridPos.x + 3;
            int maxY = GameMap.units[from].gridPos.y + 3;

            for(int x = minX; x <= maxX; ++x) {
               for(int y = minY; y <= maxY; ++y) {
                  int found;
                  Unit other;
                  // A unit joins at most once because linkParent is set before the push; reach is
                  // a 7x7 square, three cells each way.
                  if((found = GameMap.unitAt(x, y)) >= 0 && (other = GameMap.units[found]).owner == this.owner && other.alive && other.type >= 10 && other.linkParent < 0) {
                     GameMap.units[found].linkParent = from;
                     this.reachStacks[next].push(found);
                     changed = 1;
                  }
               }
            }
         }

         // The next frontier becomes current and the loop stops after a round adds nothing. A
         // cannon 3 cells from the hub links in round one; one 6 cells away links through it in
         // round two.
         current = next;
         if(next == 0) {
            next = 1;
         } else {
            next = 0;
         }
      }

   }
}
