/*
 * Runs one tower-defence board. loadMap reads a tiled map from a bundled resource or over HTTP,
 * decodes its ground, info and objects layers into grids, places the towers marked in the ground
 * layer, builds each faction's distance field to its home cell, and in single player restores the
 * saved towers. update is called once per tick: it drives the camera, queued network spawns, win
 * and loss checks, wave spawning, units, special powers, effects and attack agents, then advances
 * turn. paint draws that state in layers. The grids, units, powers and overlays are static, so the
 * static helpers act on the most recently loaded map and need loadMap to have run first.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

public final class GameMap {

	// region map data
	//number of created maps
	private static int instanceCount;
	//index of the loaded map (-1 before loading)
	public static int mapId = -1;
	//cell size in pixels
	//use to multiply and divide table or pixel coordinates
	public static int tileSize = 24;
	/**
	 * Both are computed once at class initialisation, 12 and 6 for a size of 24, so a later change
	 * to tileSize does not update them.
	 */
	public static int halfTile = tileSize >> 1;
	public static int quarterTile = tileSize >> 2;
	//map dimensions in cells
	public static Rect bounds;
	//map dimensions in pixels
	public Rect scrollArea;
	//index of the player, who won the game (-1 - no one)
	public int winner = -1;
	//side controlled by this device
	public int humanSide;
	/**
	 * Used as the faction count by the win checks, the wave loops and the distance-field search.
	 */
	private int playerCount = 2;
	//the actual array of registered players
	public Faction[] players;
	//number of updates since the map was created
	public int turn;
	/**
	 * Indexed by the unit ids that unitGrid stores; it has 170 entries in single player and 340
	 * otherwise, and loops skip null entries and dead units.
	 */
	public static Unit[] units;
	public int nextPoolSlot = 0;
	//pending spawn requests, used in game mode 1 only
	private Effect[] pendingSpawns;
	/**
	 * Index 0 holds the stasis power and index 1 the bombing power, both bound to
	 * players[humanSide]; loadMap rebuilds them after restoring a save.
	 */
	public static BaseUnit[] powers;
	//buttons drawn over the map
	public static Button[] overlays;
	//whether all buttons should be painted
	public static boolean overlayVisible = false;
	//ground tile of every cell
	private static int[][] ground;
	//unitGrid[][] content (index>=0 in units[index] array) or -1 (for empty)
	public static int[][] unitGrid;
	/**cell flags
	 * 1 - occupied
	 * 2 - tower pad
	 * 4 - blocked for everyone
	 * 8 - blocked for faction 0
	 * 16 - blocked for faction 1
	*/
	public static int[][] tileFlags;
	//x, y pairs of the top left cells of free 2x2 squares
	public static int[] openSquares;
	
	/**
	 * Filled from GameState in the constructor, written into the save header, and copied back to
	 * GameState when a save is restored.
	 */
	public static byte[] difficultyFactors = {1,1,1};
	/**
	 * Taken from GameState.soundFlag; each step raises the number of waves needed to win by
	 * GameConfig.wavesPerDifficulty.
	 */
	public static byte difficulty = 0;
	//effect layers, the bottom one is drawn below the units
	private EffectPool topLayer;
	/**
	 * Stays null when GameState.values[7] is nonzero, so every use checks for null first.
	 */
	private EffectPool bottomLayer;
	//indexes of the unused slots
	public FixedStack freeSlots;
	/**
	 * All 50 agents are created once and reused; an index is free while it sits on freeSlots.
	 */
	private UnitAgent[] slots;
	//decorations from the objects layer
	private Point[] decorations;
	public static final int[] passableTileIds = {
		16,17,
		20,21,22,23,25,26,27,28,38,39,
		45,46,47,48,49
	};
	
	public static final int[] obstacleTileIds = {
		18, 50, 51, 52, 53
	};
	//clipping rect
	public Rect clipRect;
	public int throughCount;
	public int destroyedCount;
	public int earnedTotal;
	//whether the hint message may still be shown
	private boolean hintPending = true;

	/**
	 * The order matters: humanSide must hold its final value before the two powers are built,
	 * because both take players[humanSide]. overlays is filled only outside main-menu mode, and
	 * update and paint touch it only in that case.
	 */
	public GameMap() {
		difficultyFactors[0] = GameState.difficultyFactors[0];
		difficultyFactors[1] = GameState.difficultyFactors[1];
		difficultyFactors[2] = GameState.difficultyFactors[2];
		difficulty = GameState.soundFlag;
		instanceCount++;
		bounds = new Rect(0, 0, -1, -1);
		scrollArea = new Rect(0, 0, -1, -1);
		playerCount = 2;
		winner = -1;
		// The top pool gets 80 slots, or 40 when GameState.values[7] is 1.
		int layerSize = 80;
		if (GameState.values[7] == 1) {
			layerSize = 40;
		}
		topLayer = new EffectPool(layerSize);
		if (GameState.values[7] == 0) {
			bottomLayer = new EffectPool(30);
		}
		// Pushing every index makes all 50 agents start free.
		slots = new UnitAgent[50];
		freeSlots = new FixedStack(50);
		for (int i = 0; i < 50; i++) {
			slots[i] = new UnitAgent(this, i);
			freeSlots.push(i);
		}
		humanSide = 1;
		players = new Faction[playerCount];
		// Single player gets 170 unit slots; every other mode gets twice that.
		if (GameState.mode == GameState.HC_MODE_SINGLEPLAYER) {
			units = new Unit[170];
			players[0] = new Faction(0, true);
			players[1] = new Faction(1, false);
		} else {
			units = new Unit[340];
			players[0] = new Faction(0, true);
			players[1] = new Faction(1, true);
			// Matchup mode keeps 20 reusable spawn requests that update drains, and takes
			// humanSide from HttpClient instead of the default 1.
			if (GameState.mode == GameState.HC_MODE_MATCHUP) {
				pendingSpawns = new Effect[20];
				for (int i = 0; i < pendingSpawns.length; i++) {
					pendingSpawns[i] = new Effect();
				}
				humanSide = HttpClient.playerSide;
			}
		}
		powers = new BaseUnit[2];
		powers[0] = new StasisLevel(GameConfig.specialPowerTicks, GameConfig.stasisPauseTicks,
				GameConfig.stasisSlowTicks, 1, GameConfig.stasisCooldown, GameConfig.stasisSquareSize,
				players[humanSide], this);
		powers[1] = new Bomber2(GameConfig.specialPowerTicks, GameConfig.bombingCooldown, players[humanSide], this);
		if (GameState.mode != GameState.HC_MODE_MAIN_MENU) {
			initButtons();
		}
		// Starts as the full screen; paint narrows it when the map is smaller than the screen.
		clipRect = new Rect(0, 0, Screen.width, Screen.height);
	}

	/**
	 * Charges the owner because pay is true; it returns the new unit's slot index or -1.
	 */
	public final int spawnUnit(int type, int x, int y, int faction) {
		return spawnOn(type, x, y, players[faction], true);
	}

	/**
	 * A spawn is refused outside the map, on a cell that already holds a unit, or on a cell whose
	 * occupied bit (1) is set. After any successful spawn of type 10 or above, the owner's
	 * controller runs floodReach. loadMap passes pay false for towers marked in the map and for
	 * towers restored from the save.
	 */
	private int spawnOn(int type, int x, int y, Faction owner, boolean pay) {
		if (!bounds.containsXY(x, y)) {
			return -1;
		}
		if (unitGrid[x][y] == -1 && !hasTileBits(x, y, 1)) {
			int result = owner.controller.spawn(type, x, y, pay);
			if (result >= 0 && type >= 10) {
				owner.controller.floodReach();
			}
			return result;
		}
		return -1;
	}

	/**
	 * Marks the unit dead, frees its slot through the owner's controller and lowers the owner's
	 * wave aliveCount. updateWaves needs that count at zero to end a wave, so each unit must be
	 * removed exactly once.
	 */
	public static void removeUnit(int unitId) {
		Unit victim = units[unitId];
		victim.alive = false;
		Faction owner = victim.owner;
		owner.controller.release(unitId);
		owner.wave.aliveCount--;
	}

	/** tests whether the cell is closed for the given faction*/
	public static final boolean isBlocked(int x, int y, Faction faction) {
		// The checks run in order: outside the map, then the shared bit 4, then bit 8 for faction
		// 0 or bit 16 for faction 1. Any other faction id counts as blocked. For example, a tower
		// pad with flags 6 includes bit 4, so it is blocked for both factions.
		if (!bounds.containsXY(x, y)) {
			//out of bounds
			return true;
		}
		if ((tileFlags[x][y] & 4) == 4) {
			//blocked for everyone
			return true;
		}
		switch (faction.id) {
		case 0:
			if ((tileFlags[x][y] & 8) == 8) {
				return true;
			}
			return false;
		case 1:
			if ((tileFlags[x][y] & 0x10) == 16) {
				return true;
			}
			return false;
		default:
			return true;
		}
	}

	/**
	 * Faction 0 maps to bit 8, faction 1 to bit 16, and any other value (loadMap passes -1) to bit
	 * 4. Clearing touches only that one bit, and cells outside the map are ignored.
	 */
	public static final void setBlocked(int x, int y, int faction, boolean blocked) {
		if (!bounds.containsXY(x, y)) {
			return;
		}
		if (blocked) {
			switch (faction) {
			case 0:
				tileFlags[x][y] |= 8;
				break;
			case 1:
				tileFlags[x][y] |= 0x10;
				break;
			default:
				tileFlags[x][y] |= 4;
			}
		} else {
			switch (faction) {
			case 0:
				tileFlags[x][y] &= ~8;
				break;
			case 1:
				tileFlags[x][y] &= ~0x10;
				break;
			default:
				tileFlags[x][y] &= ~4;
			}
		}
	}

	/**
	 * Returns -1 outside the map, so callers can tell it apart from a real tile id.
	 */
	public static final int getGround(int x, int y) {
		if (bounds.containsXY(x, y)) {
			return ground[x][y];
		}
		return -1;
	}

	public static final void setGround(int x, int y, int tileId) {
		if (bounds.containsXY(x, y)) {
			ground[x][y] = tileId;
		}
	}

	/**
	 * Unlike isBlocked, a cell outside the map reports false here.
	 */
	public static final boolean isOccupied(int x, int y) {
		if (bounds.containsXY(x, y)) {
			if ((tileFlags[x][y] & 1) == 1) {
				return true;
			}
			return false;
		}
		return false;
	}

	public static final void setOccupied(int x, int y, boolean occupied) {
		if (bounds.containsXY(x, y)) {
			if (occupied) {
				tileFlags[x][y] |= 1;
			} else {
				tileFlags[x][y] &= ~1;
			}
		}
	}

	/** cell content (unitId or -1) in a given coordinates*/
	public static final int unitAt(int x, int y) {
		// Uses a half-open range, so the right and bottom edges themselves fall outside.
		if (x - bounds.left >= 0 && x - bounds.right < 0 && y - bounds.top >= 0
				&& y - bounds.bottom < 0) {
			return unitGrid[x][y];
		}
		return -1;
	}
	//endregion

	public static boolean hasTileBits(int x, int y, int tileBits) {
		// Returns true only when every requested bit is set. For example, mask 6 matches flags 6
		// but not flags 2. Cells outside the map return false.
		if (!bounds.containsXY(x, y)) {
			return false;
		}
		if ((tileFlags[x][y] & tileBits) == tileBits) {
			return true;
		}
		return false;
	}

	/**
	 * A cell is free only if it is inside the map, holds no unit, lacks the occupied bit and is
	 * not blocked for this faction.
	 */
	public static boolean isFreeFor(int x, int y, Faction faction) {
		if (bounds.containsXY(x, y) == false) {
			return false;
		}
		if (unitGrid[x][y] != -1) {
			return false;
		}
		if ((tileFlags[x][y] & 1) == 1) {
			return false;
		}
		if (isBlocked(x, y, faction)) {
			return false;
		}
		return true;
	}

	/**
	 * Bit 2 is set by loadMap for info code 7.
	 */
	public final boolean isTowerPad(int x, int y) {
		return hasTileBits(x, y, 2);
	}
	
	// region logic
	public final void update() {
		// While the camera is not ready, the cached ground image is marked stale so that paint
		// redraws it.
		Camera.update();
		if (!Camera.isReady()) {
			Draw.bufferValid = false;
		}
		// A request whose unitType is 0 is an empty slot. A filled request is spawned for faction
		// 0 and then cleared, so each request is handled once.
		if (GameState.mode == GameState.HC_MODE_MATCHUP) {
			for (int i = pendingSpawns.length - 1; i >= 0; i--) {
				Effect request = pendingSpawns[i];
				if (request.unitType != 0 && this.turn >= 0) {
					this.spawnUnit(request.unitType, request.cellX, request.cellY, 0);
					request.unitType = 0;
				}
			}
		}
		// Detail levels 0 to 3 cap the top effect layer at 0, 5, 40 and 80 effects; any other
		// value leaves the capacity as it was.
		switch (Screen.detail) {
		case 0:
			topLayer.setCapacity(0);
			break;
		case 1:
			topLayer.setCapacity(5);
			break;
		case 2:
			topLayer.setCapacity(40);
			break;
		case 3:
			topLayer.setCapacity(80);
			break;
		}
		if ((Stage.level == 99) && (mapId == 99)
				&& (GameState.values[12] != GameState.values[16])
				&& (GameState.mode == 0)
				&& (GameMidlet.isTrial())) {
			GameState.state = -134217714;
		}
		//win and loss
		if (GameState.mode == GameState.HC_MODE_SINGLEPLAYER) {
			// Once a winner exists, the rest of update is skipped, including turn++, so the board
			// freezes.
			if (winner >= 0) {
				return;
			}
			// For each faction, zero lives makes the other faction the winner (lives 0 on player 0
			// gives winner 1). Reaching baseWaveCount plus wavesPerDifficulty times difficulty,
			// with no winner yet, makes humanSide the winner.
			for (int i = 0; i < playerCount; i++) {
				if (players[i].lives <= 0) {
					Midlet.sendFlurryEvent("LOSE", "Map №" + Integer.toString(mapId));
					winner = (i == 0) ? 1 : 0;
					GameState.state = -402653178;
				}
				if (winner < 0 && Stage.level >= GameConfig.baseWaveCount + (GameConfig.wavesPerDifficulty * difficulty)) {
					Midlet.sendFlurryEvent("WIN", "Map №" + Integer.toString(mapId));
					winner = humanSide;
					MenuScreen2.initLayout();
				}
			}
		}
		//messages of the first update
		if (this.turn == 0) {
			// On the first tick of the first level of level index 0, a message is shown and the
			// first wave waits twice waveBreakTurns. Phase 1 lets updateWaves start the wave when
			// turn reaches nextWaveTurn.
			if (GameState.mode == GameState.HC_MODE_SINGLEPLAYER
					&& Stage.level == 0
					&& GameState.levelIndex == 0) {
				showMessage(55);
				Stage.nextWaveTurn = this.turn + (GameConfig.waveBreakTurns << 1);
				Stage.phase = 1;
			} else if (GameState.mode == GameState.HC_MODE_MATCHUP
					&& Stage.level == 0) {
				// The matchup intro fills the template with the two side names, and their order is
				// swapped by humanSide.
				String template = Text.get(135);
				String first;
				String second;
				if (humanSide == 0) {
					first = Text.get(137);
					second = Text.get(136);
				} else {
					first = Text.get(136);
					second = Text.get(137);
				}
				String text = Text.format(template, first, second, null);
				TextEntry.reset();
				TextEntry.appendText(text);
				TextEntry.show(2, 10000, true);
			}
		}
		//step
		updateWaves();
		//update
		for (int i = 0; i < units.length; i++) {
			Unit unit = units[i];
			if (unit == null) {
				continue;
			}
			if (unit.alive == false) {
				continue;
			}
			// A unit whose update returns false is removed in the same tick.
			if (!unit.update()) {
				unit.remove();
			}
		}
		// A running power whose tick returns false is stopped; powers that are not running are
		// still ticked every update.
		for (int i = 0; i < powers.length; i++) {
			BaseUnit power = powers[i];
			if (power.isRunning()) {
				if (!power.tick()) {
					power.stop();
				}
			} else {
				power.tick();
			}
		}
		topLayer.updateAll();
		if (bottomLayer != null) {
			bottomLayer.updateAll();
		}
		// Agents are updated after units and effects, and only the active ones.
		for (int i = 0; i < 50; i++) {
			UnitAgent agent = slots[i];
			if ((agent.active)) {
				agent.update();
			}
		}
		// Each decoration's draw position is copied from its position every tick; paint reads only
		// drawX and drawY.
		if (decorations != null) {
			for (int i = 0; i < decorations.length; i++) {
				Point p = decorations[i];
				if (p == null) {
					continue;
				}
				p.drawX = p.x;
				p.drawY = p.y;
			}
		}
		//ScoreBoard
		ScoreBoard.setMoney(GameState.getLocalPlayer().getResources());
		ScoreBoard.setWave(Stage.level + 1);
		// When humanSide is 1 the local lives go in the first scoreboard value, otherwise in the
		// second.
		if (humanSide == 1) {
			ScoreBoard.setFirstValue(GameState.getLocalPlayer().lives);
			ScoreBoard.setSecondValue(GameState.getOtherPlayer().lives);
		} else {
			ScoreBoard.setSecondValue(GameState.getLocalPlayer().lives);
			ScoreBoard.setFirstValue(GameState.getOtherPlayer().lives);
		}
		if (GameState.mode != GameState.HC_MODE_MAIN_MENU) {
			// Buttons are shown and updated only while GameState.state equals this constant, and
			// never in main-menu mode.
			if (GameState.state == 511576065) {
				overlayVisible = true;
				for (int i = 0; i < overlays.length; i++) {
					Button button = overlays[i];
					button.update();
				}
			} else {
				overlayVisible = false;
			}
		} else {
			overlayVisible = false;
		}
		// turn is incremented last, so the first call sees turn 0 and the first-tick messages
		// fire.
		turn++;
	}
	//endregion

	// region graphics
	private static void drawGround(Graphics g) {
		//draw only the visible part
		int row;
		// Drawing starts at the camera's first visible tile, placed at the camera pixel offset,
		// and stops at the screen edge or the last map row or column. With an offsetY of -10 and
		// 24-pixel tiles, rows land at -10, 14, 38 and so on.
		row = Camera.tileRange.top;
		for (int screenY = Camera.offsetY; (screenY < Screen.height)
				&& (row < bounds.bottom);
				screenY += tileSize, row++) {
			int screenX = Camera.offsetX;
			int column = Camera.tileRange.left;
			for (; (screenX < Screen.width) && (column < bounds.right);
					screenX += tileSize,column++) {
				Draw.drawSprite(g, Draw.IMG_GROUND, ground[column][row], screenX, screenY);
			}
		}
	}

	/**
	 * Draws the map scaled to three quarters of the shorter screen side, without the border cells.
	 * On a 240x320 screen with a 22x17 map, minimapSize is 180, the row cell size is 180/15 = 12
	 * and the column cell size is 180/20 = 9. The smaller value, 9, gives a 180x135 minimap
	 * centred at offsets 30 and 92.
	 */
	public static void drawMinimap(Graphics g) {
		//screen smallest size (width or height)
		int minSide = Screen.height;
		if (Screen.height > Screen.width) {
			minSide = Screen.width;
		}
		int minimapSize = minSide - (minSide >> 2);
		//minimap cell size, the border cells are skipped
		int rowCellSize = minimapSize / (bounds.height - 2);
		int columnCellSize = minimapSize / (bounds.width - 2);
		int cellSize = rowCellSize;
		if (cellSize > columnCellSize) {
			cellSize = columnCellSize;
		}
		//minimap dimensions
		int minimapWidth = cellSize * (bounds.width - 2);
		int minimapHeight = cellSize * (bounds.height - 2);
		//map offset from left edge
		int xOffset = (Screen.width - minimapWidth) >> 1;
		//map offset from top edge
		int yOffset = (Screen.height - minimapHeight) >> 1;
		int x = xOffset;
		int y = yOffset;
		int[] padColor = {0x59, 0x78, 0x32};
		int[] groundColor = {0x96, 0x82, 0x4d};
		int[] red = {0xb5, 0x38, 0x42};
		int[] blue = {0x2f, 0x3c, 0xb5};
		int[] currColor = padColor;
		//draw ground
		//skip border
		for (int row = 1, py = bounds.height - 1; row < py; row++) {
			for (int column = 1, px = bounds.width - 1; column < px;
					column++) {
				if ((tileFlags[column][row] & 2) == 2) {
					currColor = padColor;
				} else {
					currColor = groundColor;
				}
				if (currColor != null) {
					g.setColor(currColor[0], currColor[1], currColor[2]);
				}
				g.fillRect(x, y, cellSize, cellSize);
				x += cellSize;
			}
			y += cellSize;
			//next row
			x = xOffset;
		}
		y = yOffset;
		x = xOffset;
		//draw units
		for (int row = 1, py = bounds.height - 1; row < py; row++) {
			for (int column = 1, px = bounds.width - 1; column < px;
					column++) {
				int unitId = unitGrid[column][row];
				if (unitId != -1) {
					Unit unit = units[unitId];
					if (unit != null) {
						if (unit.owner.id == 0) {
							currColor = red;
						} else {
							currColor = blue;
						}
					}
					if (currColor != null) {
						g.setColor(currColor[0], currColor[1], currColor[2]);
					}
					g.fillRect(x, y, cellSize, cellSize);
				}
				x += cellSize;
			}
			y += cellSize;
			x = xOffset;
		}
		//draw bounds and the visible area
		int offsetX = xOffset + (Camera.viewRect.left / tileSize - 1) * cellSize;
		int offsetY = yOffset + (Camera.viewRect.top / tileSize - 1) * cellSize;
		int width =
				(Camera.viewRect.right - Camera.viewRect.left) / tileSize
						* cellSize;
		int height =
				(Camera.viewRect.bottom - Camera.viewRect.top) / tileSize
						* cellSize;
		g.setColor(0);
		g.drawRect(xOffset, yOffset, minimapWidth, minimapHeight);
		if (offsetX < xOffset) {
			offsetX = xOffset;
		}
		if (offsetY < yOffset) {
			offsetY = yOffset;
		}
		if (width > minimapWidth) {
			width = minimapWidth;
		}
		if (height > minimapHeight) {
			height = minimapHeight;
		}
		g.setColor(150, 150, 150);
		g.drawRect(offsetX, offsetY, width, height);
	}

	//draw actual game
	public final void paint(Graphics g) {
		//1. draw ground
		if (Draw.bufferEnabled && Draw.bufferGraphics != null) {
			// The cached ground is redrawn only when bufferValid is false; paint sets it true at
			// the end, and update clears it while the camera is not ready.
			if (!Draw.bufferValid) {
				//redraw the cached ground
				if (Draw.bufferEnabled && Draw.bufferGraphics != null
						&& Draw.bufferImage != null) {
					drawGround(Draw.bufferGraphics);
					if (GameState.mode != GameState.HC_MODE_MAIN_MENU) {
						Draw.drawScreenEffects(Draw.bufferGraphics, this.clipRect, 24);
					}
				}
			}
			// The cached image is copied to the screen every frame, whether or not it was just
			// redrawn.
			g.drawImage(Draw.bufferImage, 0, 0, 0);
		} else {
			drawGround(g);
		}
		//2. decorative
		if (Screen.detail >= 3 && bottomLayer != null) {
			// The bottom effect layer is drawn only at the highest detail level.
			bottomLayer.drawVisible(g);
		}
		// drawSpecial draws before decorations and units, while drawVisible of the same layer
		// draws after the units.
		topLayer.drawSpecial(g);
		//3. draw decorations
		if (decorations != null) {
			for (int i = 0; i < decorations.length; i++) {
				Point p = decorations[i];
				if (p == null) {
					continue;
				}
				// Decorations are stored in map pixels, so the camera's top-left corner is
				// subtracted.
				Draw.drawSprite(g, Draw.IMG_TREE, 0, p.drawX -
						Camera.viewRect.left,
						p.drawY - Camera.viewRect.top);
			}
		}
		//4. draw units
		int row = Camera.tileRange.top;
		// Only cells inside Camera.tileRange are visited, and each unit is found through unitGrid,
		// so at most one unit is drawn per cell.
		for (int j = Camera.tileRange.bottom; row < j; row++) {
			int column = Camera.tileRange.left;
			for (int i = Camera.tileRange.right; column < i; column++) {
				int unitId = unitGrid[column][row];
				if (unitId < 0) {
					continue;
				}
				Unit unit = units[unitId];
				if (unit.alive) {
					unit.paint(g);
				}
			}
		}
		topLayer.drawVisible(g);
		int i = 0;
		for (int j = slots.length; i < j; i++) {
			UnitAgent agent = slots[i];
			if (agent.active) {
				agent.paint(g);
			}
		}
		if (powers != null) {
			for (int m = 0; m < powers.length; m++) {
				BaseUnit power = powers[m];
				if (power.isRunning()) {
					power.draw(g);
				}
			}
		}
		//black borders around a map smaller than the screen
		int width = scrollArea.width - (tileSize << 1);
		int height = scrollArea.height - (tileSize << 1);
		//offset from top
		int offsetY = Screen.height;
		if (height < Screen.height) {
			offsetY = (offsetY - height) >> 1;
			clipRect.setBounds(clipRect.left, offsetY, clipRect.right,
					Screen.height - offsetY);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, Screen.width, offsetY);
			g.fillRect(0, Screen.height - offsetY, Screen.width, offsetY);
			// Arrow positions are stored on GameCanvas as well as drawn.
			GameCanvas.arrowUpPos.set((Screen.width >> 1) -
					(Draw.getWidth(Draw.IMG_ARROW_U) >> 1),
					offsetY - Draw.getHeight(Draw.IMG_ARROW_U));
			Draw.drawSprite(g, Draw.IMG_ARROW_U, 0,
					(Screen.width >> 1) - (Draw.getWidth(Draw.IMG_ARROW_U) >> 1),
					offsetY - Draw.getHeight(Draw.IMG_ARROW_U));
			GameCanvas.arrowDownPos.set((Screen.width >> 1) -
					(Draw.getWidth(Draw.IMG_ARROW_D) >> 1),
					Screen.height - offsetY);
			Draw.drawSprite(
					g,
					Draw.IMG_ARROW_D,
					0,
					(Screen.width >> 1)
							- (Draw.getWidth(Draw.IMG_ARROW_D) >> 1),
					Screen.height - offsetY);
		}
		//offset from left edge
		int offsetX = Screen.width;
		// The left and right arrows reuse arrowUpPos.y, which is set only in the vertical branch
		// above.
		if (width < Screen.width) {
			offsetX = (offsetX - width) >> 1;
			clipRect.setBounds(offsetX, clipRect.top, Screen.width - offsetX,
					clipRect.bottom);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, offsetX, Screen.height);
			g.fillRect(Screen.width - offsetX, 0, offsetX, Screen.height);
			GameCanvas.arrowLeftPos.set(offsetX - Draw.getWidth(Draw.IMG_ARROW_L),
					GameCanvas.arrowUpPos.y);
			Draw.drawSprite(g, Draw.IMG_ARROW_L, 0,
					offsetX - Draw.getWidth(Draw.IMG_ARROW_L),
					GameCanvas.arrowUpPos.y);
			GameCanvas.arrowRightPos.set(Screen.width - offsetX, GameCanvas.arrowUpPos.y);
			Draw.drawSprite(g, Draw.IMG_ARROW_R, 0,
					Screen.width - offsetX, GameCanvas.arrowUpPos.y);
		}
		if (overlayVisible) {
			for (int j = 0; j < overlays.length; j++) {
				Button button = overlays[j];
				button.paint(g);
			}
		}
		// Marks the cached ground as current until update or a later paint clears the flag.
		Draw.bufferValid = true;
	}

	//region input
	public final void spawnEffect(int kind, int mode, int x, int y) {
		// Modes 0, 2 and 4 go to the top layer, mode 1 shows a scoreboard popup, and mode 3 goes
		// to the bottom layer when it exists. Any other mode, or mode 3 without a bottom layer, is
		// dropped.
		switch (mode) {
		case 0:
		case 2:
		case 4:
			topLayer.add(kind, mode, x, y);
			return;
		case 1:
			ScoreBoard.showPopup(kind);
			break;
		case 3:
			if (bottomLayer != null) {
				bottomLayer.add(kind, mode, x, y);
				return;
			}
			break;
		default:
			break;
		}
	}
	//endregion

	public final void queueAttack(Unit source, Unit target, byte kind) {
		// The request is dropped when the stack yields -1.
		int free = freeSlots.pop();
		if (free != -1) {
			slots[free].start(source, target, kind);
		}
	}

	/**
	 * Raises a tower's attack level by one and charges its owner. Each level doubles both health
	 * and attackPower, for example 10, then 20, then 40. The attack price is multiplied by a
	 * factor per type, and at the level cap it becomes -1, which fails the positive-price test
	 * from then on.
	 */
	public static boolean tryUpgradeAttack(int unitId) {
		if (unitId < 0) {
			return false;
		}
		Unit unit = units[unitId];
		if (unit == null) {
			return false;
		}
		int type = units[unitId].type;
		// Unit types below 10 are never upgraded.
		if (type < 10) {
			return false;
		}
		Faction side = unit.owner;
		Faction current = GameState.getLocalPlayer();
		int resources = side.getResources();
		if (side.id != current.id) {
			//the other side's money is not checked
			resources = 666666;
		}
		int maxLevel;
		// GameState.values[22] above 0 raises the cap from 4 to 5.
		if (GameState.values[22] > 0) {
			maxLevel = 5;
		} else {
			maxLevel = 4;
		}
		if ((unit.attackPrice > 0) && (unit.attackPrice <= resources)) {
			if (unit.attackLevel < maxLevel) {
				unit.attackLevel += 1;
				side.spendResources(unit.attackPrice);
				//next upgrade price
				switch (unit.type) {
				// Types 10, 11, 12 and 14 scale the price, for example 100 times a factor of 2
				// gives 200; any other type keeps the same price.
				case 10:
					unit.attackPrice *= GameConfig.pathUnitAttackPriceFactor;
					break;
				case 11:
					unit.attackPrice *= GameConfig.chaseEnemyAttackPriceFactor;
					break;
				case 12:
					unit.attackPrice *= GameConfig.wanderEnemyAttackPriceFactor;
					break;
				case 14:
					unit.attackPrice *= GameConfig.turretAttackPriceFactor;
					break;
				}
				unit.health <<= 1;
				unit.attackPower <<= 1;
				if (unit.attackLevel >= maxLevel) {
					unit.attackPrice = -1;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Raises the fire-rate level by one, doubles health and cuts waitTime by a quarter rounded
	 * down, so 20 becomes 15 and then 12. The cap is 2, or 3 when GameState.values[22] is above 1.
	 * At the cap the price becomes -1.
	 */
	public static boolean tryUpgradeRate(int unitId) {
		if (unitId < 0) {
			return false;
		}
		Unit unit = units[unitId];
		if (unit == null) {
			return false;
		}
		int type = units[unitId].type;
		if (type < 10) {
			return false;
		}
		Faction side = unit.owner;
		Faction current = GameState.getLocalPlayer();
		int resources = side.getResources();
		if (side.id != current.id) {
			resources = 666666;
		}
		int maxLevel = 2;
		if (GameState.values[22] > 1) {
			maxLevel = 3;
		}
		if (unit.ratePrice > 0 && unit.ratePrice <= resources) {
			if (unit.rateLevel < maxLevel) {
				unit.rateLevel += 1;
				side.spendResources(unit.ratePrice);
				// Types 10, 11, 12 and 13 scale the rate price; any other type keeps it.
				switch (unit.type) {
				case 10:
					unit.ratePrice *= GameConfig.pathUnitRatePriceFactor;
					break;
				case 11:
					unit.ratePrice *= GameConfig.chaseEnemyRatePriceFactor;
					break;
				case 12:
					unit.ratePrice *= GameConfig.wanderEnemyRatePriceFactor;
					break;
				case 13:
					unit.ratePrice *= GameConfig.cannonRatePriceFactor;
					break;
				}
				unit.health <<= 1;
				unit.waitTime -= unit.waitTime >> 2;
				if (unit.rateLevel >= maxLevel) {
					unit.ratePrice = -1;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Charges the owner, scales the range price for types 10 to 13 and doubles health, then adds
	 * one to both rangeLevel and range. The cap is 2, or 3 when GameState.values[22] is above 2,
	 * and at the cap the price becomes -1.
	 */
	public static boolean tryUpgradeRange(int unitId) {
		if (unitId < 0) {
			return false;
		}
		Unit unit = units[unitId];
		if (unit == null) {
			return false;
		}
		int type = units[unitId].type;
		if (type < 10) {
			return false;
		}
		Faction side = unit.owner;
		Faction current = GameState.getLocalPlayer();
		int resources = side.getResources();
		if (side.id != current.id) {
			resources = 666666;
		}
		int maxLevel = 2;
		if (GameState.values[22] > 2) {
			maxLevel = 3;
		}
		if (unit.rangePrice > 0 && unit.rangePrice <= resources) {
			if (unit.rangeLevel < maxLevel) {
				side.spendResources(unit.rangePrice);
				switch (unit.type) {
				case 10:
					unit.rangePrice *= GameConfig.pathUnitRangePriceFactor;
					break;
				case 11:
					unit.rangePrice *= GameConfig.chaseEnemyRangePriceFactor;
					break;
				case 12:
					unit.rangePrice *= GameConfig.wanderEnemyRangePriceFactor;
					break;
				case 13:
					unit.rangePrice *= GameConfig.cannonRangePriceFactor;
					break;
				}
				unit.health <<= 1;
				unit.rangeLevel += 1;
				unit.range += 1;
				if (unit.rangeLevel >= maxLevel) {
					unit.rangePrice = -1;
				}
				return true;
			}
		}
		return false;
	}

	//spawns the waves and starts the next one when all are done
	private void updateWaves() {
		// When turn reaches nextWaveTurn in phase 1, each faction that sends creeps activates its
		// wave; on level 0 the wave is first prepared with nextWave and commitRow. Every faction's
		// per-wave stats are reset, and the method returns, so nothing spawns on the tick the wave
		// starts.
		if ((this.turn == Stage.nextWaveTurn) && (Stage.phase == 1)) {
			for (int i = 0; i < this.playerCount; i++) {
				Faction f = this.players[i];
				if (f.sendsCreeps) {
					if (Stage.level == 0) {
						f.wave.nextWave();
						f.wave.commitRow();
					}
					f.wave.active = true;
				}
				f.score = 0;
				f.destroyedCount = 0;
				f.throughCount = 0;
			}
			Stage.phase = 2;
			TextEntry.reset();
			return;
		}
		// Each base spawns at most one unit per tick, taken from row 0 of the group tables. A
		// failed spawn leaves the counters alone, so it is retried next tick. Bases of one faction
		// share the same counters. With groupCounts[0][0] at 3, the faction spawns three units
		// before moving to group 1, and after group 4 the wave turns inactive.
		for (int i = 0; i < playerCount; i++) {
			for (int b = 0; b < players[i].bases.length; b++) {
				if (players[i].bases[b] != null) {
					Point2 p = players[i].bases[b];
					int x = p.x;
					int y = p.y;
					Stage currentStage = players[i].wave;
					if (currentStage.active) {
						int typeId = currentStage.groupTypes[0][currentStage.groupIndex];
						int unitId = -1;
						if (currentStage.groupSpawned < currentStage.groupCounts[0][currentStage.groupIndex]) {
							unitId = spawnUnit(typeId, x, y, i);
						} else {
							//group exhausted, move to the next one
							currentStage.groupIndex++;
							currentStage.groupSpawned = 0;
							if (currentStage.groupIndex > 4) {
								currentStage.active = false;
								currentStage.groupSpawned = 0;
								currentStage.groupIndex = 0;
							}
						}
						if (unitId >= 0) {
							currentStage.aliveCount++;
							currentStage.groupSpawned++;
							if (currentStage.groupSpawned >= currentStage.groupCounts[0]
									[currentStage.groupIndex]) {
								currentStage.groupIndex++;
								currentStage.groupSpawned = 0;
								if (currentStage.groupIndex > 4) {
									currentStage.active = false;
									currentStage.groupSpawned = 0;
									currentStage.groupIndex = 0;
								}
							}
						}
					}
				}
			}
		}
		//the wave is over when no side has units of it left
		boolean waveOver = true;
		// The wave ends only in phase 2, once every faction's aliveCount is back to zero.
		for (int b = 0; b < this.playerCount; b++) {
			if ((this.players[b].wave.aliveCount != 0) || (Stage.phase != 2)) {
				waveOver = false;
			}
		}
		if (waveOver == true) {
			Stage.phase = 0;
			Stage.level++;
			switch (GameState.mode) {
			case GameState.HC_MODE_SINGLEPLAYER:
				// A multiplier above 1 is reset to 1, with popup 64 shown.
				if (this.players[0].wave.multiplier > 1) {
					ScoreBoard.showPopup(64);
					this.players[0].wave.multiplier = 1;
				}
				// The opposing faction's next wave is prepared before the summary, because the
				// summary reads row 1 of its group tables.
				if (Stage.level > 0) {
					GameState.getOtherPlayer().wave.nextWave();
					GameState.getOtherPlayer().wave.commitRow();
					//summary of the last wave and the next one
					if (GameState.state == 511576065
							&& Stage.level < GameConfig.baseWaveCount + GameConfig.wavesPerDifficulty * difficulty) {
						TextEntry.reset();
						Faction enemyFaction = this.players[0];
						if (this.humanSide == 0) {
							enemyFaction = this.players[1];
						}
						// The last-wave lines are shown only if the enemy faction had units that
						// got through or were destroyed.
						if ((Stage.level > 0)
								&& (enemyFaction.throughCount > 0 || enemyFaction.destroyedCount > 0)) {
							TextEntry.appendTextId(56);
							TextEntry.appendNumber(enemyFaction.throughCount, false);
							TextEntry.appendLineBreak();
							TextEntry.appendTextId(57);
							TextEntry.appendNumber(enemyFaction.destroyedCount, false);
							TextEntry.appendLineBreak();
							TextEntry.appendTextId(58);
							TextEntry.appendNumber(
									GameState.getLocalPlayer().score, true);
							TextEntry.appendLineBreak();
							TextEntry.appendText("------------");
							TextEntry.appendLineBreak();
						}
						TextEntry.appendTextId(31);
						TextEntry.appendNumber(Stage.level + 1, false);
						// Each non-empty group of the next wave lists its count, a name chosen by
						// unit kind, and that kind's health.
						for (int group = 0; group < 6; group++) {
							int spawnCount = GameState.getOtherPlayer().wave.groupCounts[1][group];
							if (spawnCount <= 0) {
								continue;
							}
							TextEntry.appendLineBreak();
							TextEntry.appendNumber(spawnCount, false);
							int unitKind = GameState.getOtherPlayer().wave.groupTypes[1][group];
							int nameTextId = 0;
							switch (unitKind) {
							case 0:
								nameTextId = 35;
								break;
							case 1:
								nameTextId = 38;
								break;
							case 2:
								nameTextId = 39;
								break;
							case 3:
								nameTextId = 37;
								break;
							case 4:
								nameTextId = 36;
								break;
							case 5:
								nameTextId = 222;
								break;
							}
							TextEntry.appendTextId(nameTextId);
							TextEntry.appendTextId(0);
							TextEntry.appendNumber(GameState.getOtherPlayer().healthByType[unitKind], false);
						}
						TextEntry.show(2, GameConfig.waveBreakTurns, true);
					}
					// loadMap restores a save only when GameState.values[5] is zero or more.
					GameState.values[5] = GameState.levelIndex;
					GameState.saveState();
					//save the game
					byte[] output = new byte[2616];
					int counter = 0;
					byte[] bytes = LicenseManager.toBytes4(GameState.getLocalPlayer().getResources());
					output[counter++] = bytes[0];
					output[counter++] = bytes[1];
					output[counter++] = bytes[2];
					output[counter++] = bytes[3];
					bytes = LicenseManager.toBytes4(GameState.getLocalPlayer().lives);
					output[counter++] = bytes[0];
					output[counter++] = bytes[1];
					output[counter++] = bytes[2];
					output[counter++] = bytes[3];
					bytes = LicenseManager.toBytes4(Stage.level);
					output[counter++] = bytes[0];
					output[counter++] = bytes[1];
					output[counter++] = bytes[2];
					output[counter++] = bytes[3];
					output[counter++] = GameMap.difficultyFactors[0];
					output[counter++] = GameMap.difficultyFactors[1];
					output[counter++] = GameMap.difficultyFactors[2];
					output[counter++] = GameMap.difficulty;
					int towerCount = 0;
					// Each live unit of type 10 or above adds 13 four-byte values in a fixed
					// order, and loadMap reads them back in that same order.
					for (int idx = 0; idx < units.length; idx++) {
						Unit thisUnit = units[idx];
						if ((thisUnit == null) || (thisUnit.type < 10)
								|| (!thisUnit.alive)) {
							continue;
						}
						bytes = LicenseManager.toBytes4(thisUnit.type);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.gridPos.x);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.gridPos.y);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.owner.id);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.attackPrice);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.rateLevel);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.range);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.attackLevel);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.ratePrice);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.rangeLevel);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.attackPower);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.waitTime);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						bytes = LicenseManager.toBytes4(thisUnit.rangePrice);
						output[counter++] = bytes[0];
						output[counter++] = bytes[1];
						output[counter++] = bytes[2];
						output[counter++] = bytes[3];
						towerCount++;
					}
					SaveData.writeBytes("game", output);
					//hint is shown once per session
					if (Stage.level < GameConfig.baseWaveCount
							+ (GameConfig.wavesPerDifficulty * difficulty)
							&& GameState.levelIndex == 0
							&& GameState.values[1] < 3
							&& towerCount >= 3
							&& hintPending) {
						showMessage(59);
						hintPending = false;
					}
				}
				break;
			case GameState.HC_MODE_MATCHUP:
				// In matchup mode, the board state is sent and both waves are advanced. The method
				// returns before the delay below, so it does not schedule the next wave itself.
				if (Stage.level > 0) {
					HttpClient.sendBoardState();
					GameState.getLocalPlayer().wave.nextWave();
					GameState.getLocalPlayer().wave.commitRow();
					GameState.getOtherPlayer().wave.nextWave();
					GameState.getOtherPlayer().wave.commitRow();
					TextEntry.appendTextId(90);
					TextEntry.show(2, Integer.MAX_VALUE, true);
				}
				return;
			case GameState.HC_MODE_MAIN_MENU:
				break;
			default:
				return;
			}
			//set delay
			Stage.nextWaveTurn = this.turn + GameConfig.waveBreakTurns;
			Stage.phase = 1;
		}
	}

	/**
	 * Shows two blocks of through, destroyed and score lines. The first block takes its counts
	 * from the other player and the second from the local player, while each score line takes the
	 * opposite player's score. The second heading is the opponent's name when a connection exists,
	 * otherwise text 26.
	 */
	public static void showWaveStats() {
		if (GameState.state != 511576065) {
			return;
		}
		TextEntry.reset();
		TextEntry.appendTextId(100);
		TextEntry.appendLineBreak();
		TextEntry.appendTextId(56);
		TextEntry.appendNumber(GameState.getOtherPlayer().throughCount, false);
		TextEntry.appendLineBreak();
		TextEntry.appendTextId(57);
		TextEntry.appendNumber(GameState.getOtherPlayer().destroyedCount, false);
		TextEntry.appendLineBreak();
		TextEntry.appendTextId(58);
		TextEntry.appendNumber(GameState.getLocalPlayer().score, true);
		TextEntry.appendLineBreak();
		TextEntry.appendText("------------");
		TextEntry.appendLineBreak();
		if (HttpClient.connection != null) {
			TextEntry.appendText(GameState.getOtherPlayer().name);
		} else {
			TextEntry.appendTextId(26);
		}
		TextEntry.appendLineBreak();
		TextEntry.appendTextId(56);
		TextEntry.appendNumber(GameState.getLocalPlayer().throughCount, false);
		TextEntry.appendLineBreak();
		TextEntry.appendTextId(57);
		TextEntry.appendNumber(GameState.getLocalPlayer().destroyedCount, false);
		TextEntry.appendLineBreak();
		TextEntry.appendTextId(58);
		TextEntry.appendNumber(GameState.getOtherPlayer().score, true);
		TextEntry.show(2, GameConfig.waveBreakTurns, true);
	}

	/**
	 * Does nothing unless GameState.state equals the same constant update checks; the text stays
	 * for twice waveBreakTurns.
	 */
	private static void showMessage(int textId) {
		if (GameState.state != 511576065) {
			return;
		}
		TextEntry.reset();
		TextEntry.appendTextId(textId);
		TextEntry.show(2, GameConfig.waveBreakTurns << 1, true);
	}
	//endregion

	//region Loading
	public final boolean loadMap(String mapName, int mapIndex) {
		// Three map names are read from the application's resources and any other name is
		// downloaded. A null result returns false and leaves mapId unchanged.
		final String data;
		if (!mapName.equalsIgnoreCase("menu_map.tmx")
				&& !mapName.equalsIgnoreCase("map0c.tmx")
				&& !mapName.equalsIgnoreCase("map1c.tmx")) {
			data = fetchMap(mapName);
		} else {
			data = readResource(mapName);
		}
		if (data == null) {
			return false;
		}
		mapId = mapIndex;
		// The first width and height attributes give the map size in cells. bounds and scrollArea
		// are set before the size check, so a rejected map still changes them.
		int width = readIntAttr(data, "width");
		int height = readIntAttr(data, "height");
		bounds.setBounds(0, 0, width, height);
		scrollArea.setBounds(0, 0, bounds.right * tileSize, bounds.bottom * tileSize);
		if ((bounds.right <= 0) || (bounds.bottom <= 0)) {
			return false;
		}
		ground = readLayer(data, "ground");
		if (!coversBounds(ground)) {
			return false;
		}
		// When GameState.values[7] is 0, ground ids 15 to 19 become the ground image's frame count
		// plus a random offset, so they point past the base frames. Tile 16 keeps its id when the
		// roll is 10. The tower markers 13 and 14 fall outside that range and are untouched.
		if (GameState.values[7] == 0) {
			//replace terrain tiles with random variants
			for (int i = 0; i < bounds.width; i++) {
				for (int j = 0; j < bounds.height; j++) {
					int tile = ground[i][j];
					switch (tile) {
					case 15:
						ground[i][j] = Draw.getFrameCount(Draw.IMG_GROUND)
								+ LicenseManager.randomRange(0, 7);
						break;
					case 16: {
						int rnd = LicenseManager.randomRange(8, 10);
						if (rnd != 10) {
							ground[i][j] = Draw.getFrameCount(Draw.IMG_GROUND) + rnd;
						}
						break;
					}
					case 17:
						ground[i][j] = Draw.getFrameCount(Draw.IMG_GROUND)
								+ LicenseManager.randomRange(15, 19);
						break;
					case 18:
						ground[i][j] = Draw.getFrameCount(Draw.IMG_GROUND)
								+ LicenseManager.randomRange(20, 23);
						break;
					case 19:
						ground[i][j] = Draw.getFrameCount(Draw.IMG_GROUND)
								+ LicenseManager.randomRange(10, 14);
						break;
					}
				}
			}
		}
		//INFO layer, its codes are turned into cell flags
		tileFlags = readLayer(data, "info");
		// A missing or undersized info layer fails the load.
		if (!coversBounds(tileFlags)) {
			return false;
		}
		// Each info code is read and the cell reset to 0 before its flags are set, so raw codes
		// never remain as flag bits. Codes not listed leave the cell at 0.
		for (int i = 0; i < bounds.right; i++) {
			for (int j = 0; j < bounds.bottom; j++) {
				int infoCode = tileFlags[i][j];
				tileFlags[i][j] = 0;
				switch (infoCode) {
				//spawn points of the faction
				case 0:
				// Codes 0 and 1 add a base to that faction, up to four. The scan goes column by
				// column, so bases[0] is the one with the lowest x, then the lowest y.
				case 1: {
					Faction faction = players[infoCode];
					for (int k = 0; k < 4; k++) {
						if (faction.bases[k] == null) {
							faction.bases[k] = new Point2(i, j);
							break;
						}
					}
					break;
				}
				//home cell of the faction
				case 2:
				// Codes 2 and 3 set the home of faction 0 or 1; only the first one found is kept.
				case 3: {
					Faction faction = players[infoCode - 2];
					if (faction.home == null) {
						faction.home = new Point2(i, j);
					}
					break;
				}
				case 4:
					setBlocked(i, j, -1, true);
					break;
				case 5:
					setBlocked(i, j, 0, true);
					break;
				case 6:
					setBlocked(i, j, 1, true);
					break;
				case 7:
					// Code 7 ends with flags 6: a tower pad that is blocked for both factions.
					tileFlags[i][j] |= 2;
					setBlocked(i, j, -1, true);
					break;
				}
			}
		}
		//count the free 2x2 squares, then store them
		int nSq = 0;
		// Any 2x2 square whose four flag values are all zero counts, whatever its ground tile. If
		// cells (3,4), (3,5), (4,4) and (4,5) are all zero, the pair 3, 4 is stored.
		for (int i = 0; i < tileFlags.length - 1; i++) {
			for (int j = 0; j < tileFlags[i].length - 1; j++) {
				if (tileFlags[i][j] == 0
						&& tileFlags[i][j + 1] == 0
						&& tileFlags[i + 1][j] == 0
						&& tileFlags[i + 1][j + 1] == 0) {
					nSq++;
				}
			}
		}
		// The first pass counts the squares and the second fills them in, so the array size is
		// exact: two ints per square.
		openSquares = new int[nSq << 1];
		nSq = 0;
		for (int i = 0; i < tileFlags.length - 1; i++) {
			for (int j = 0; j < tileFlags[i].length - 1; j++) {
				if (tileFlags[i][j] == 0
						&& tileFlags[i][j + 1] == 0
						&& tileFlags[i + 1][j] == 0
						&& tileFlags[i + 1][j + 1] == 0) {
					openSquares[(nSq << 1)] = i;
					openSquares[(nSq << 1) + 1] = j;
					nSq++;
				}
			}
		}
		//OBJECTS layer
		int[][] decor;
		decor = readLayer(data, "objects");
		if (!coversBounds(decor)) {
			return false;
		}
		// An objects cell equal to 0, meaning its tile id equals the layer's firstgid, marks a
		// decoration. The array is allocated only while decorations is still null.
		int decorCount = 0;
		for (int i = 0; i < bounds.bottom; i++) {
			for (int j = 0; j < bounds.right; j++) {
				if (decor[j][i] == 0) {
					decorCount++;
				}
			}
		}
		if (decorations == null && decorCount > 0) {
			decorations = new Point[decorCount];
		}
		int idx = 0;
		// Decorations are filled row by row, with the layer indexed as [x][y], at the cell's
		// top-left pixel.
		for (int i = 0; i < bounds.bottom; i++) {
			for (int j = 0; j < bounds.right; j++) {
				if (decor[j][i] == 0 && decorations != null) {
					int px = tileSize * j;
					int py = tileSize * i;
					LicenseManager.randomRange(3, 5);
					decorations[idx] = new Point(px, py);
					idx++;
				}
			}
		}
		// Every cell is set to -1 before any spawn, since spawnOn places a unit only on a -1 cell.
		unitGrid = new int[bounds.right][bounds.bottom];
		for (int j = 0; j < bounds.bottom; j++) {
			for (int k = 0; k < bounds.right; k++) {
				unitGrid[k][j] = -1;
			}
		}
		// Factions are initialised after the grids exist and before any tower is spawned.
		for (int i = 0; i < playerCount; i++) {
			players[i].initialize(this);
		}
		//towers placed on the ground layer
		for (int i = 0; i < bounds.right; i++) {
			for (int j = 0; j < bounds.bottom; j++) {
				// Ground tile 13 gives faction 0 a free type-10 unit and tile 14 gives one to
				// faction 1.
				if (ground[i][j] == 13) {
					spawnOn(10, i, j, players[0], false);
				}
				if (ground[i][j] == 14) {
					spawnOn(10, i, j, players[1], false);
				}
			}
		}
		//distances to the home cell, searched until the first base is reached
		for (byte b = 0; b < playerCount; b++) {
			// Factions without a homeDistances grid are skipped. For the others, a search from the
			// home cell fills each reachable cell with its step count, skipping cells blocked for
			// that faction.
			Faction faction = players[b];
			int[][] distances = faction.homeDistances;
			if (distances == null) {
				continue;
			}
			// Each step's cells sit in one of two stacks, with room for twice the sum of width and
			// height.
			int queueCapacity = (bounds.right + bounds.bottom) << 1;
			FixedStack[] queueX = new FixedStack[2];
			FixedStack[] queueY = new FixedStack[2];
			queueX[0] = new FixedStack(queueCapacity);
			queueY[0] = new FixedStack(queueCapacity);
			queueX[1] = new FixedStack(queueCapacity);
			queueY[1] = new FixedStack(queueCapacity);
			int startX = faction.bases[0].x;
			int startY = faction.bases[0].y;
			int endX = faction.home.x;
			int endY = faction.home.y;
			// -1 marks a cell that has not been reached.
			for (int z = 0; z < bounds.right; z++) {
				for (int j = 0; j < bounds.bottom; j++) {
					distances[z][j] = -1;
				}
			}
			int step = 0;
			// The search runs at most half the map area in steps; with 20x10 cells, that is 100.
			int maxDepth = (bounds.right * bounds.bottom) >> 1;
			int current = 0;
			int next = 1;
			distances[endX][endY] = 0;
			queueX[0].push(endX);
			queueY[0].push(endY);
			boolean found = false;
			// Each outer pass drains the current stack and gives new neighbours the pass number.
			// Home is 0, its open neighbours 1, theirs 2. Stack order does not matter because each
			// pass finishes one distance level.
			while (step < maxDepth) {
				step++;
				boolean proceed = true;
				while (proceed) {
					int x = queueX[current].pop();
					int y = queueY[current].pop();
					if ((x != -1) && (y != -1)) {
						if (x > 0) {
							if (distances[x - 1][y] == -1 && !isBlocked(x - 1, y, faction)) {
								distances[x - 1][y] = step;
								queueX[next].push(x - 1);
								queueY[next].push(y);
							}
						}
						if (x < bounds.right - 1) {
							if (distances[x + 1][y] == -1 && !isBlocked(x + 1, y, faction)) {
								distances[x + 1][y] = step;
								queueX[next].push(x + 1);
								queueY[next].push(y);
							}
						}
						if (y > 0) {
							if (distances[x][y - 1] == -1 && !isBlocked(x, y - 1, faction)) {
								distances[x][y - 1] = step;
								queueX[next].push(x);
								queueY[next].push(y - 1);
							}
						}
						if (y < bounds.bottom - 1) {
							if (distances[x][y + 1] == -1 && !isBlocked(x, y + 1, faction)) {
								distances[x][y + 1] = step;
								queueX[next].push(x);
								queueY[next].push(y + 1);
							}
						}
						// found is set when the faction's first base is taken off a stack.
						if ((x == startX) && (y == startY)) {
							found = true;
						}
						continue;
					}
					//current queue is empty, swap the queues
					proceed = false;
					// An empty pop ends the pass, and the stacks swap roles for the next distance
					// level.
					if (current == 0) {
						current = 1;
						next = 0;
					} else {
						current = 0;
						next = 1;
					}
				}
			}
			// If the first base was not reached, the loop over factions stops, and later factions
			// are not searched.
			if (found != true) {
				break;
			}
		}
		//restore the saved game
		if (GameState.mode == GameState.HC_MODE_SINGLEPLAYER && GameState.values[5] >= 0) {
			// The save is read back in the same layout it was written: resources, lives and level
			// into players[1] and Stage, then the difficulty values, which are also copied back to
			// GameState.
			byte[] load = SaveData.readBytes("game");
			int i = 0;
			players[1].setResources(LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]));
			players[1].lives = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
			Stage.level = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
			GameMap.difficultyFactors[0] = load[i++];
			GameMap.difficultyFactors[1] = load[i++];
			GameMap.difficultyFactors[2] = load[i++];
			GameMap.difficulty = load[i++];
			GameState.difficultyFactors[0] = GameMap.difficultyFactors[0];
			GameState.difficultyFactors[1] = GameMap.difficultyFactors[1];
			GameState.difficultyFactors[2] = GameMap.difficultyFactors[2];
			GameState.soundFlag = GameMap.difficulty;
			int type;
			// Records are read until the data ends or a type falls outside 10 to 14, which stops
			// the loop at the zero-filled tail.
			while (i < load.length
					&& (type = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++])) >= 10
					&& type <= 14) {
				int cellX = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
				int cellY = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
				int ownerId = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
				int slot = -1;
				if (ownerId >= 0 && ownerId < players.length) {
					slot = spawnOn(type, cellX, cellY, players[ownerId],
							false);
				}
				// The saved values replace the defaults of the freshly spawned tower. If it could
				// not be placed, its nine values are skipped (36 bytes).
				if (slot >= 0) {
					Unit tower = units[slot];
					tower.attackPrice = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
					tower.rateLevel = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
					tower.range = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
					tower.attackLevel = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
					tower.ratePrice = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
					tower.rangeLevel = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
					tower.attackPower = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
					tower.waitTime = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
					tower.rangePrice = LicenseManager.bytesToInt(load[i++], load[i++], load[i++], load[i++]);
				} else {
					//the tower did not respawn: skip its nine values
					i += 36;
				}
			}
			// The powers are rebuilt so they start fresh for the restored game.
			powers = new BaseUnit[2];
			powers[0] = new StasisLevel(GameConfig.specialPowerTicks, GameConfig.stasisPauseTicks,
					GameConfig.stasisSlowTicks, 1, GameConfig.stasisCooldown, GameConfig.stasisSquareSize,
					players[humanSide], this);
			powers[1] = new Bomber2(GameConfig.specialPowerTicks, GameConfig.bombingCooldown, players[humanSide], this);
			// each wave grows the enemy at the rate of its own number, as in play
			for (int k = 0, saved = Stage.level; k <= saved; k++) {
				// Replaying nextWave for every level from 0 to the saved one rebuilds the enemy's
				// wave, and Stage.level ends at the saved value.
				Stage.level = k;
				players[0].wave.nextWave();
			}
			players[0].wave.commitRow();
		}
		return true;
	}

	/**
	 * Downloads the map text. The base address comes from the Map-Host application property, with
	 * a built-in default. Any IOException is logged and null is returned, and loadMap then fails.
	 */
	private static String fetchMap(String fileName) {
		HttpConnection connection = null;
		InputStream stream = null;
		String result = null;
		try {
			String url = GameMidlet.inst.getAppProperty("Map-Host");
			url = (url != null ? url : "http://maps.example/files/gamedata/ver_2/maps/") + fileName;
			// The third argument requests timeout exceptions rather than waiting forever.
			connection = (HttpConnection)Connector.open(
					url, Connector.READ_WRITE, true);
			connection.setRequestMethod("GET");
			stream = connection.openInputStream();
			StringBuffer buff = new StringBuffer();
			int ch = 0;
			// Each byte is read one at a time and stored as a single char.
			while ((ch = stream.read()) != -1) {
				buff.append((char)ch);
			}
			result = new String(buff);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Any exception, including a missing resource, returns null.
	 */
	private String readResource(String resource) {
		String mapXML = null;
		InputStream in = null;
		try {
			in = this.getClass().getResourceAsStream(resource);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[256];
			int len;
			do {
				// The stream is read in 256-byte chunks until read returns 0 or less.
				if ((len = in.read(bytes)) > 0) {
					buffer.write(bytes, 0, len);
				}
			} while (len > 0);
			mapXML = buffer.toString();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return mapXML;
	}

	/**
	 * Decodes one base64 layer into a [x][y] grid of tile ids, relative to the layer's firstgid.
	 */
	private int[][] readLayer(String mapXML, String layerName) {
		String split;
		int pos;
		// firstgid is read from the 30 characters before the first occurrence of the layer name.
		pos = mapXML.indexOf(layerName);
		split = mapXML.substring(pos - 30, pos);
		int firstgid = readIntAttr(split, "firstgid");
		// The layer's width and height come from the 60 characters starting at its layer element;
		// a nonpositive size returns null.
		pos = mapXML.indexOf("<layer name=\"" + layerName);
		split = mapXML.substring(pos, pos + 60);
		int w = readIntAttr(split, "width");
		int h = readIntAttr(split, "height");
		if (w <= 0 || h <= 0) {
			return null;
		}
		int[][] retVal = new int[w][h];
		String decoded;
		split = "<data encoding=\"base64\">";
		// The base64 text lies between the data tag and the next closing data tag after the layer
		// element.
		int dataPos = mapXML.indexOf(split, pos);
		int pos2 = mapXML.indexOf("</data>", pos);
		decoded = mapXML.substring(dataPos + split.length(), pos2).trim();
		byte[] bytes = null;
		int offset = 0;
		try {
			bytes = Base64.decode(decoded, 0, decoded.length());
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (bytes == null) {
			return null;
		}
		// Each cell is four little-endian bytes, with negative Java bytes shifted into 0 to 255.
		// The bytes 05 00 00 00 with a firstgid of 1 give 4, and an empty cell (0) gives -1. Cells
		// beyond the decoded bytes stay 0.
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w && offset + 3 < bytes.length; offset += 4, x++) {
				int byte1 = bytes[offset];
				if (byte1 < 0) {
					byte1 += 256;
				}
				int byte2 = bytes[offset + 1];
				if (byte2 < 0) {
					byte2 += 256;
				}
				int byte3 = bytes[offset + 2];
				if (byte3 < 0) {
					byte3 += 256;
				}
				int byte4 = bytes[offset + 3];
				if (byte4 < 0) {
					byte4 += 256;
				}
				int gid = byte1 | (byte2 << 8) | (byte3 << 16)
						| (byte4 << 24);
				gid -= firstgid;
				retVal[x][y] = gid;
			}
		}
		return retVal;
	}

	/**
	 * Null, or fewer columns or rows than bounds, fails.
	 */
	private static boolean coversBounds(int[][] layer) {
		if (layer == null || layer.length < bounds.right || layer.length < bounds.width) {
			return false;
		}
		for (int i = 0; i < layer.length; i++) {
			if (layer[i].length < bounds.bottom || layer[i].length < bounds.height) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Skips past the attribute name plus the = and the opening quote, then parses up to the next
	 * quote. For width="25" the result is 25.
	 */
	private static int readIntAttr(String xml, String attrName) {
		int index = xml.indexOf(attrName) + attrName.length() + 2;
		return Integer.parseInt(xml.substring(index, xml.indexOf("\"", index)));
	}

	/**
	 * Builds four buttons with sprites 50 to 53 along the bottom edge, sized like the softkey
	 * image. On a 240-wide screen with 40-pixel buttons, each sits at j*60 + 10. At width 320, the
	 * first three are packed from the left at 2, 44 and 86, and the fourth is right-aligned at
	 * 278. The return value is the button count.
	 */
	static int initButtons() {
		overlays = new Button[4];
		int offsetX;
		int padding = 2;
		int sprite = 0;
		int w = Draw.getWidth(Draw.IMG_SOFTKEY_TIME);
		int h = Draw.getHeight(Draw.IMG_SOFTKEY_TIME);
		//buttons stand on the bottom edge of the screen
		int bottom = Screen.height - padding;
		int offsetY = bottom - h;
		for (int j = 0; j < 4; j++) {
			switch (j) {
			case 0:
				sprite = 50;
				break;
			case 1:
				sprite = 51;
				break;
			case 2:
				sprite = 52;
				break;
			case 3:
				sprite = 53;
				break;
			default:
				break;
			}
			if (Screen.width != 320) {
				//centered in a quarter of the screen
				offsetX = Screen.width / 4 * j + (Screen.width / 4 - w) / 2;
			} else if (sprite != 53) {
				offsetX = padding + (w + padding) * j;
			} else {
				offsetX = Screen.width - padding - w;
			}
			GameMap.overlays[j] = new Button(sprite, new Rect(offsetX, offsetY, offsetX + w, bottom));
		}
		return 4;
	}

	//endregion
}
