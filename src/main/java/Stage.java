/**
 * Holds a faction's enemy wave plan as three rows of six type and count pairs: nextWave loads the
 * next plan into row 1 and commitRow copies it into row 0. Levels below 30 come from fixed tables,
 * while from 30 on each slot gets a random type unlike its neighbour and a random count. Every
 * wave also grows the owner's per-type health. The static level, nextWaveTurn and phase are
 * shared, and the constructor resets them, the last two according to GameState.mode.
 */
public final class Stage {
   private Faction owner;
   public static int level;
   public static int nextWaveTurn;
   public static int phase;
   public int[][] groupTypes;
   public int groupIndex;
   public int[][] groupCounts;
   public int groupSpawned;
   public boolean active;
   public int multiplier = 1;
   public int aliveCount;
   /**
    * Indexed by level; each row gives six unit kinds, and countTable gives the matching counts at
    * the same positions.
    */
   private static int[][] typeTable = new int[][]{{0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}, {3, 0, 0, 0, 0, 0}, {0, 3, 0, 0, 0, 0}, {0, 4, 0, 0, 0, 0}, {1, 4, 0, 0, 0, 0}, {1, 0, 3, 0, 0, 0}, {0, 4, 2, 0, 0, 0}, {2, 3, 1, 0, 0, 0}, {2, 0, 1, 5, 0, 0}, {1, 5, 2, 3, 0, 0}, {0, 2, 3, 4, 0, 0}, {0, 1, 3, 4, 0, 0}, {0, 1, 2, 4, 0, 0}, {5, 0, 0, 0, 0, 0}, {4, 1, 4, 2, 0, 0}, {5, 1, 2, 0, 0, 0}, {0, 5, 1, 0, 0, 0}, {0, 5, 1, 0, 0, 0}, {0, 1, 2, 3, 0, 0}, {1, 5, 2, 3, 0, 0}, {0, 2, 3, 4, 0, 0}, {0, 1, 3, 0, 0, 0}, {0, 1, 2, 4, 0, 0}, {2, 0, 5, 1, 0, 0}, {0, 1, 2, 3, 0, 0}, {1, 2, 3, 4, 0, 0}, {0, 2, 3, 0, 0, 0}, {2, 0, 1, 3, 0, 0}};
   private static int[][] countTable = new int[][]{{6, 0, 0, 0, 0, 0}, {8, 0, 0, 0, 0, 0}, {7, 0, 0, 0, 0, 0}, {14, 0, 0, 0, 0, 0}, {7, 7, 0, 0, 0, 0}, {8, 8, 0, 0, 0, 0}, {9, 9, 0, 0, 0, 0}, {7, 7, 7, 0, 0, 0}, {8, 8, 4, 0, 0, 0}, {4, 9, 9, 0, 0, 0}, {5, 4, 5, 4, 0, 0}, {4, 4, 5, 6, 0, 0}, {6, 5, 8, 6, 0, 0}, {8, 8, 4, 8, 0, 0}, {9, 8, 9, 8, 0, 0}, {20, 0, 0, 0, 0, 0}, {10, 5, 10, 10, 0, 0}, {20, 5, 25, 0, 0, 0}, {15, 4, 20, 0, 0, 0}, {5, 5, 25, 0, 0, 0}, {10, 10, 10, 0, 0, 0}, {12, 14, 8, 12, 0, 0}, {6, 15, 18, 10, 0, 0}, {10, 15, 20, 0, 0, 0}, {12, 12, 12, 12, 0, 0}, {15, 12, 6, 10, 0, 0}, {17, 18, 16, 18, 0, 0}, {20, 20, 20, 20, 0, 0}, {21, 22, 10, 0, 0, 0}, {20, 20, 30, 19, 0, 0}};

   public Stage(Faction owner) {
      this.owner = owner;
      level = 0;
      this.groupTypes = new int[3][6];
      this.groupCounts = new int[3][6];
      this.groupIndex = 0;
      this.groupSpawned = 0;
      this.active = false;

      // Default rows hold each of the six kinds once; counts are set only for the first five
      // columns, leaving column 5 at zero.
      for(int row = 0; row < 3; ++row) {
         this.groupTypes[row][0] = 2;
         this.groupTypes[row][1] = 4;
         this.groupTypes[row][2] = 3;
         this.groupTypes[row][3] = 0;
         this.groupTypes[row][4] = 1;
         this.groupTypes[row][5] = 5;
         this.active = false;

         for(int col = 0; col < 5; ++col) {
            this.groupCounts[row][col] = 5;
         }
      }

      // Main menu mode falls through into an empty default; other modes leave nextWaveTurn and
      // phase as they were.
      switch(GameState.mode) {
      case GameState.HC_MODE_SINGLEPLAYER:
         // Single player waits twice waveBreakTurns, so 10 break turns give 20.
         nextWaveTurn = GameConfig.waveBreakTurns << 1;
         phase = 1;
         break;
      case GameState.HC_MODE_MATCHUP:
         nextWaveTurn = 0;
         phase = 0;
         break;
      case GameState.HC_MODE_MAIN_MENU:
         nextWaveTurn = 1;
         phase = 1;
      default:
      }
   }

   private void loadRow(int[] types, int[] counts) {
      for(int i = 0; i < 6; ++i) {
         this.groupTypes[1][i] = types[i];
         this.groupCounts[1][i] = counts[i];
      }

   }

   public final void commitRow() {
      for(int i = 0; i < 6; ++i) {
         this.groupTypes[0][i] = this.groupTypes[1][i];
         this.groupCounts[0][i] = this.groupCounts[1][i];
      }

   }

   public final void nextWave() {
      if(level < 30) {
         this.loadRow(typeTable[level], countTable[level]);
      } else {
         // past the fixed tables, waves are generated randomly
         int[] types = new int[6];
         int[] counts = new int[6];
         // The cap grows with level: at level 30 it is 5 + 15 = 20.
         int cap = 5 + (level >> 1);

         for(int i = 0; i < 6; ++i) {
            types[i] = LicenseManager.randomRange(0, 4);

            // Rerolls until the type differs from the previous slot, so neighbours differ, though
            // a type may recur further along.
            while(i > 0 && types[i] == types[i - 1]) {
               types[i] = LicenseManager.randomRange(0, 4);
            }

            int limit = cap;
            // With every unitCaps entry at 20, level 30 gives cap 20 and so a limit of 19; higher
            // levels are also held at 19.
            if(cap >= UnitManager.unitCaps[i]) {
               limit = UnitManager.unitCaps[i] - 1;
            }

            // The roll is scaled by difficultyFactors[2]: a roll of 7 with a factor of 2 gives 14.
            counts[i] = LicenseManager.randomRange(5, limit) * GameMap.difficultyFactors[2];
         }

         this.loadRow(types, counts);
      }

      for(int i = 0; i < 6; ++i) {
         if(level < 25) {
            // Health grows by health/divisor each wave, half as fast from level 25: 100 with
            // divisor 10 becomes 110, or 105 at level 25 and up. Integer division means values
            // below the divisor stop growing.
            this.owner.healthByType[i] += this.owner.healthByType[i] / GameConfig.healthGrowthDivisor;
         } else {
            this.owner.healthByType[i] += this.owner.healthByType[i] / (GameConfig.healthGrowthDivisor << 1);
         }
      }

   }
}
