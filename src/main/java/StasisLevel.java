import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * A timed area effect. On start it picks 3 to 5 random 2x2 squares from GameMap.openSquares, and
 * on each tick while time remains it gives every living unit of another faction standing on those
 * cells pause and slow steps from GameConfig. Effects are spawned on each square at start (sprite
 * 55), on every running tick once more than 8 ticks have passed (56), and at stop (57). tick
 * returns true only while the effect still has ticks left.
 */
public final class StasisLevel extends BaseUnit {

	private int durationTicks, ticksLeft;
	private int gridSize;
	private int[][] squares;

	public StasisLevel(int durationTicks, int pauseSteps, int slowSteps, int level, int cooldown, int cells, Faction stasisFaction, GameMap map) {
		super(cooldown, stasisFaction, map);
				
		this.durationTicks = durationTicks;
		// tick walks gridSize * gridSize cells per square, with each cell stored as an x,y pair.
		this.gridSize = cells;
	}
	
	protected final boolean tick() {
		super.tick();
		
		if(isRunning()) {
			// durationTicks - ticksLeft is the number of ticks already used.
			if(durationTicks - ticksLeft > 8) {
				placeSprites(56);
			}
			
			if(ticksLeft > 0) {
				// reset the movement timers of enemy units standing on the chosen cells
				for(int square = 0; square < squares.length; ++square) {
					for(int cell = 0; cell < (gridSize * gridSize); ++cell) { 
						Unit unit;
						// unitGrid holds a unit index, or -1 for an empty cell. Timers are raised
						// only once they have run out, so a unit that is already paused or slowed
						// is not extended.
						if(GameMap.unitGrid[squares[square][cell << 1]][squares[square][(cell << 1) + 1]] != -1 && (unit = GameMap.units[GameMap.unitGrid[squares[square][cell << 1]][squares[square][(cell << 1) + 1]]]).owner.id != this.owner.id && unit.alive) {
							if(unit.movement.pauseSteps <= 0) {
								unit.movement.pauseSteps = GameConfig.stasisPauseTicks;
							}
							if(unit.movement.slowSteps <= 0) {
								unit.movement.slowSteps = GameConfig.stasisSlowTicks;
							}
						}
					}
				}
				// Once ticksLeft reaches 0, tick returns false even while the effect is still
				// running.
				ticksLeft--;
				return true;
			}
		}
		return false;
	}
	
	protected final void start() {
		// Acts only when the inherited ticks counter is 0, and sends an analytics event with the
		// map and wave numbers.
		if(ticks == 0) {
			Midlet.sendFlurryEvent("STASIS", "Map \u2116" + Integer.toString(GameMap.mapId), "Wave \u2116" + Integer.toString(Stage.level));
			
			super.start();
			
			ticksLeft = durationTicks;
			try {
				pickSquares();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			placeSprites(55);
		}
	}
	
	private void placeSprites(int sprite) {
		for(int square = 0; square < squares.length; ++square) {
			// The effect sits at the shared corner of the 2x2 square: cell (3,4) with tileSize 16
			// gives (64,80).
			int spawnX = ((squares[square][0] + 1)) * GameMap.tileSize;
			int spawnY = ((squares[square][1] + 1)) * GameMap.tileSize;
			world.spawnEffect(sprite, 2, spawnX, spawnY);	
		}
	}
	
	protected final void stop() {
		super.stop();
		
		ticksLeft = 0;
		placeSprites(57);
	}
	
	private int pickSquares() throws InterruptedException {
		Random random = new Random();
		// nextInt(3) gives 0-2, so the count is 3 to 5, capped at (open squares / 2) - 1. With 3
		// pairs the count becomes 2; with 1 pair the cap is 0, so 1 is used.
		int squareCount = random.nextInt(3) % 3 + 3;
		
		if(squareCount > (GameMap.openSquares.length / 2) - 1)
			squareCount = (GameMap.openSquares.length / 2) - 1; 
		
		if(squareCount <= 0)
			squareCount = (GameMap.openSquares.length / 2);
		
		squares = null;
		// Each row is replaced later by the array that pickSquare returns.
		squares = new int[squareCount][((gridSize * gridSize) << 1)];
	
		for(int i = 0; i < squareCount; ++i)
			squares[i] = pickSquare();

		return squareCount;
	}
	
	private int[] pickSquare() throws InterruptedException {
		
		// Four cells as x,y pairs: the chosen cell, then its right, lower and lower-right
		// neighbours.
		int[] square = new int[8];
		
		try {
			Thread.sleep(1);
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		}
		
		boolean used = false;
		Random random = new Random();
		
		// openSquares is a flat list of x,y pairs, so select << 1 indexes x and the next entry is
		// y.
		int select = random.nextInt(GameMap.openSquares.length / 2);
		
		do {
			used = false;
			
			for(int i = 0; i < squares.length; ++i) {
			
				// Draws again while the chosen top-left cell matches any row of squares; rows that
				// are not filled yet are still all zeros.
				if(Math.abs(squares[i][0] - GameMap.openSquares[select << 1]) <= 0 && Math.abs(squares[i][1] - GameMap.openSquares[(select << 1) + 1]) <= 0)
					used = true;				
			}
			if(used)
				select = random.nextInt(GameMap.openSquares.length / 2);
		} while(used == true);
		
		square[0] = GameMap.openSquares[select << 1];
		square[1] = GameMap.openSquares[(select << 1) + 1];
		
		square[2] = GameMap.openSquares[select << 1] + 1;
		square[3] = GameMap.openSquares[(select << 1) + 1];
		
		square[4] = GameMap.openSquares[select << 1];
		square[5] = GameMap.openSquares[(select << 1) + 1] + 1;
		
		square[6] = GameMap.openSquares[select << 1] + 1;
		square[7] = GameMap.openSquares[(select << 1) + 1] + 1;
		
		return square;
	}
	
	/**
	 * Draws nothing itself; what the player sees comes from the effects spawned by placeSprites.
	 */
	public final void draw(Graphics g) {
		
	}

}
