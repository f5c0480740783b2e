import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class StasisLevel extends BaseUnit {

	private int waveCount, wavesLeft;
	private int gridSize;
	private int[][] spawnCells;

	public StasisLevel(int waveCount, int x, int y, int level, int id, int cells, Faction stasisFaction, GameMap map) {
		super(id, stasisFaction, map);
				
		this.waveCount = waveCount;
		this.gridSize = cells;
	}
	
	protected final boolean tick() {
		super.tick();
		
		boolean startWave = isRunning();
		
		boolean alive = false;
		if(startWave) {
			if(waveCount - wavesLeft > 8) {
				placeSprites(56);
			}
			
			if(wavesLeft > 0) {
				// reset the movement timers of enemy units standing on the chosen cells
				for(int path = 0; path < spawnCells.length; ++path) {
					for(int index = 0; index < (gridSize * gridSize); ++index) { 
						Unit unit;
						if(GameMap.unitGrid[spawnCells[path][index << 1]][spawnCells[path][(index << 1) + 1]] != -1 && (unit = GameMap.units[GameMap.unitGrid[spawnCells[path][index << 1]][spawnCells[path][(index << 1) + 1]]]).owner.id != this.owner.id && unit.alive) {
							if(unit.movement.pauseSteps <= 0) {
								unit.movement.pauseSteps = GameConfig.stasisPauseTicks;
							}
							if(unit.movement.forwardSteps <= 0) {
								unit.movement.forwardSteps = GameConfig.stasisSlowTicks;
							}
						}
					}
				}
				wavesLeft--;
				return true;
			}
		}
		return alive;
	}
	
	protected final void start() {
		if(ticks == 0) {
			Midlet.sendFlurryEvent("STASIS", "Map \u2116" + Integer.toString(GameMap.mapId), "Wave \u2116" + Integer.toString(Stage.level));
			
			super.start();
			
			wavesLeft = waveCount;
			try {
				generateSpawns();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			placeSprites(55);
		}
	}
	
	private void placeSprites(int sprite) {
		for(int path = 0; path < spawnCells.length; ++path) {
			int spawnX = ((spawnCells[path][0] + 1)) * GameMap.tileSize;
			int spawnY = ((spawnCells[path][1] + 1)) * GameMap.tileSize;
			world.handleInput(sprite, 2, spawnX, spawnY);	
		}
	}
	
	protected final void stop() {
		super.stop();
		
		wavesLeft = 0;
		placeSprites(57);
	}
	
	private int generateSpawns() throws InterruptedException {
		Random random = new Random();
		int num = random.nextInt(3) % 3 + 3;
		
		if(num > (GameMap.openSquares.length / 2) - 1)
			num = (GameMap.openSquares.length / 2) - 1; 
		
		if(num <= 0)
			num = (GameMap.openSquares.length / 2);
		
		spawnCells = null;
		spawnCells = new int[num][((gridSize * gridSize) << 1)];
	
		for(int i = 0; i < num; ++i)
			spawnCells[i] = pickSpawnCell();

		return num;
	}
	
	private int[] pickSpawnCell() throws InterruptedException {
		
		int[] spawn = new int[8];
		
		try {
			Thread.sleep(1);
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		}
		
		boolean used = false;
		Random random = new Random();
		
		int select = random.nextInt(GameMap.openSquares.length / 2);
		
		do {
			used = false;
			
			for(int i = 0; i < spawnCells.length; ++i) {
			
				if(Math.abs(spawnCells[i][0] - GameMap.openSquares[select << 1]) <= 0 && Math.abs(spawnCells[i][1] - GameMap.openSquares[(select << 1) + 1]) <= 0)
					used = true;				
			}
			if(used)
				select = random.nextInt(GameMap.openSquares.length / 2);
		} while(used == true);
		
		spawn[0] = GameMap.openSquares[select << 1];
		spawn[1] = GameMap.openSquares[(select << 1) + 1];
		
		spawn[2] = GameMap.openSquares[select << 1] + 1;
		spawn[3] = GameMap.openSquares[(select << 1) + 1];
		
		spawn[4] = GameMap.openSquares[select << 1];
		spawn[5] = GameMap.openSquares[(select << 1) + 1] + 1;
		
		spawn[6] = GameMap.openSquares[select << 1] + 1;
		spawn[7] = GameMap.openSquares[(select << 1) + 1] + 1;
		
		return spawn;
	}
	
	public final void draw(Graphics canvas) {
		
	}

}
