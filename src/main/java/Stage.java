public final class Stage {
   private Faction owner;
   public static int level;
   public static int delay;
   public static int phase;
   public int[][] slots;
   public int waveSize;
   public int[][] timers;
   public int waveIndex;
   public boolean active;
   public int multiplier = 1;
   public int tick;
   private static int[][] patternTable = new int[][]{{0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}, {0, 3, 0, 0, 0, 0}, {0, 4, 0, 0, 0, 0}, {1, 4, 0, 0, 0, 0}, {1, 0, 3, 0, 0, 0}, {0, 4, 2, 0, 0, 0}, {2, 3, 1, 0, 0, 0}, {2, 0, 1, 5, 0, 0}, {1, 5, 2, 3, 0, 0}, {0, 2, 3, 4, 0, 0}, {0, 1, 3, 4, 0, 0}, {0, 1, 2, 4, 0, 0}, {5, 0, 0, 0, 0, 0}, {4, 1, 4, 2, 0, 0}, {5, 1, 2, 0, 0, 0}, {0, 5, 1, 0, 0, 0}, {0, 5, 1, 0, 0, 0}, {0, 1, 2, 3, 0, 0}, {1, 5, 2, 3, 0, 0}, {0, 2, 3, 4, 0, 0}, {0, 1, 3, 0, 0, 0}, {0, 1, 2, 4, 0, 0}, {2, 0, 5, 1, 0, 0}, {0, 1, 2, 3, 0, 0}, {1, 2, 3, 4, 0, 0}, {0, 2, 3, 0, 0, 0}, {2, 0, 1, 3, 0, 0}};
   private static int[][] costTable = new int[][]{{6, 0, 0, 0, 0, 0}, {8, 0, 0, 0, 0, 0}, {7, 0, 0, 0, 0, 0}, {14, 0, 0, 0, 0, 0}, {7, 7, 0, 0, 0, 0}, {8, 8, 0, 0, 0, 0}, {9, 9, 0, 0, 0, 0}, {7, 7, 7, 0, 0, 0}, {8, 8, 4, 0, 0, 0}, {4, 9, 9, 0, 0, 0}, {5, 4, 5, 4, 0, 0}, {4, 4, 5, 6, 0, 0}, {6, 5, 8, 6, 0, 0}, {8, 8, 4, 8, 0, 0}, {9, 8, 9, 8, 0, 0}, {20, 0, 0, 0, 0, 0}, {10, 5, 10, 10, 0, 0}, {20, 5, 25, 0, 0, 0}, {15, 4, 20, 0, 0, 0}, {5, 5, 25, 0, 0, 0}, {10, 10, 10, 0, 0, 0}, {12, 14, 8, 12, 0, 0}, {6, 15, 18, 10, 0, 0}, {10, 15, 20, 0, 0, 0}, {12, 12, 12, 12, 0, 0}, {15, 12, 6, 10, 0, 0}, {17, 18, 16, 18, 0, 0}, {20, 20, 20, 20, 0, 0}, {21, 22, 10, 0, 0, 0}, {20, 20, 30, 19, 0, 0}};

   public Stage(Faction owner) {
      this.owner = owner;
      level = 0;
      this.slots = new int[3][6];
      this.timers = new int[3][6];
      this.waveSize = 0;
      this.waveIndex = 0;
      this.active = false;

      for(int row = 0; row < 3; ++row) {
         this.slots[row][0] = 2;
         this.slots[row][1] = 4;
         this.slots[row][2] = 3;
         this.slots[row][3] = 0;
         this.slots[row][4] = 1;
         this.slots[row][5] = 5;
         this.active = false;

         for(int col = 0; col < 5; ++col) {
            this.timers[row][col] = 5;
         }
      }

      switch(GameState.mode) {
      case 0:
         delay = GameConfig.bonusDelay << 1;
         phase = 1;
         break;
      case 1:
         delay = 0;
         phase = 0;
         break;
      case 2:
         delay = 1;
         phase = 1;
      default:
      }
   }

   private void loadRow(int[] pattern, int[] costs) {
      for(int i = 0; i < 6; ++i) {
         this.slots[1][i] = pattern[i];
         this.timers[1][i] = costs[i];
      }

   }

   public final void commitRow() {
      for(int i = 0; i < 6; ++i) {
         this.slots[0][i] = this.slots[1][i];
         this.timers[0][i] = this.timers[1][i];
      }

   }

   public final void nextWave() {
      if(level < 30) {
         this.loadRow(patternTable[level], costTable[level]);
      } else {
         // past the fixed tables, waves are generated randomly
         int[] pattern = new int[6];
         int[] costs = new int[6];
         int cap = 5 + (level >> 1);

         for(int i = 0; i < 6; ++i) {
            pattern[i] = LicenseManager.randomRange(0, 4);

            while(i > 0 && pattern[i] == pattern[i - 1]) {
               pattern[i] = LicenseManager.randomRange(0, 4);
            }

            int limit = cap;
            if(cap >= UnitManager.unitCaps[i]) {
               limit = UnitManager.unitCaps[i] - 1;
            }

            costs[i] = LicenseManager.randomRange(5, limit) * GameMap.settings[2];
         }

         this.loadRow(pattern, costs);
      }

      for(int i = 0; i < 6; ++i) {
         if(level < 25) {
            this.owner.buildTimes[i] += this.owner.buildTimes[i] / GameConfig.startCount;
         } else {
            this.owner.buildTimes[i] += this.owner.buildTimes[i] / (GameConfig.startCount << 1);
         }
      }

   }
}
