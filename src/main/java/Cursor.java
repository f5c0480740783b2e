/*
 * Tracks a map cursor in world pixels and its tile, turns key and tap input into cursor moves and
 * game actions, and draws the cursor, tile highlights, range footprints and unit counters.
 * handleKey changes cursorPos and sets moved. update then clamps the position to the camera
 * limits, derives the tile, scrolls the camera near screen edges and recomputes state from the
 * tile. render and renderTarget draw from that state. Every member is static, so one cursor is
 * shared by all callers, and update reads GameState.level.map, so a level must be loaded.
 */
import javax.microedition.lcdui.Graphics;

public final class Cursor
{
	/**
	 * Cursor point in world pixels; drawing subtracts Camera.viewRect.left and top to get screen
	 * coordinates.
	 */
	private static Point2			cursorPos		=	new Point2();
	/**
	 * Tile under the cursor, cursorPos divided by GameMap.tileSize; with tileSize 16, pixel (40,
	 * 70) gives tile (2, 4).
	 */
	private static Point2			tilePos			=	new Point2();
	/**
	 * Cursor position relative to the camera view, used only by update to decide whether to
	 * scroll.
	 */
	private static Point2			screenPos		=	new Point2();
	/**
	 * Index into GameMap.units, chosen by an activate press in state 2; renderTarget draws that
	 * unit's range.
	 */
	public static int				targetIndex;
	/**
	 * moveStep is the acceleration counter that update ramps up to MOVE_STEP_LIMIT; moveDelay
	 * counts the calls left before the next free move at high frame rates.
	 */
	private static int				moveStep, moveDelay;
	/**
	 * Countdown that spaces single-tile steps while GameState.state is 510658562.
	 */
	public static int				repeatDelay;
	/**
	 * 0: nothing selectable under the cursor; 1: a tile where map.isTowerPad is true; 2: such a
	 * tile holding a unit of type 10 or above; 10 to 14: placement modes that update does not
	 * overwrite.
	 */
	private static byte				state			=	0;
	/**
	 * Frames left in the cursor animation; update counts it down and reloads it from a sprite's
	 * frame count.
	 */
	private static int				animFrame		=	0;
	/**
	 * Set by input and by setPosition, and cleared by update once it has clamped the position and
	 * derived the tile again.
	 */
	private static boolean			moved;
	/**
	 * Box around the last tap; selectAt reports a hit when the next tap falls inside it.
	 */
	private static Rect				tapArea			=	new Rect();
	/**
	 * Frame for each counter slot drawn by paintUnitStats: 3 rows of up to 5 slots, reused on
	 * every call.
	 */
	private static int[][]			pipFrames		=	new int[3][5];

	/**
	 * Pixels kept between the cursor and the far right and bottom limits.
	 */
	private final static int CURSOR_LIMIT			=	10;
	public final static int CURSOR_OFFS_X			=	2;
	public final static int CURSOR_OFFS_Y			=	2;
	public final static int MOVE_DELAY_HALF			=	2;
	public final static int MOVE_DELAY_FULL			=	4;
	public final static int REPEAT_DELAY			=	8;
	/**
	 * Cap for moveStep; free movement is moveStep >> 1 pixels, so a single move is at most 12
	 * pixels.
	 */
	public final static int MOVE_STEP_LIMIT			=	25;

	public static void setPosition(int xPos, int yPos)
	{
		// A zero or negative coordinate on either axis puts the cursor at the screen center on
		// both axes.
		if(xPos <= 0 || yPos <= 0)
		{
			xPos	=	Screen.width >> 1;
			yPos	=	Screen.height >> 1;
		}

		cursorPos.x	=	xPos;
		cursorPos.y	=	yPos;
		tilePos.x	=	xPos / GameMap.tileSize;
		tilePos.y	=	yPos / GameMap.tileSize;
		// Resetting moveStep and state drops any acceleration and placement mode; moved makes the
		// next update clamp the point and rescan the tile.
		moveStep	=	0;
		moved		=	true;
		moveDelay	=	0;
		state		=	0;
	}

	public static boolean selectAt(int xPos, int yPos)
	{
		// Tap coordinates are relative to the screen, so the camera offset turns them into world
		// pixels.
		cursorPos.x	=	xPos + Camera.viewRect.left;
		cursorPos.y	=	yPos + Camera.viewRect.top;
		boolean ret	=	false;

		// Tested before tapArea is rebuilt, so the result says whether this tap hit the box around
		// the previous tap.
		if(tapArea.containsPoint(cursorPos))
			ret	=	true;

		// Rebuilt from corners 20 pixels to either side of the tap, for use by the next call.
		tapArea.setBounds(cursorPos.x - 20, cursorPos.y - 20, cursorPos.x + 20, cursorPos.y + 20);
		moved	=	true;
		return ret;
	}

	public static void handleKey(int cursorKey)
	{
		if(GameState.level == null)
			return;

		// Deactivate...
		if(Camera.minimapShown)
		{
			// While the minimap is open, keys 16, 5 and 18 only close it and are consumed.
			if(cursorKey == 16 || cursorKey == 5 || cursorKey == 18)
			{
				Camera.minimapShown	=	false;
				return;
			}
		}

		// Activate...
		if(cursorKey == 16 || cursorKey == 5)
		{
			// What an activate press does depends on what update last found under the cursor.
			switch(state)
			{
				case 1:
					GameState.state	=	-32765948;
					break;

				case 2:
				{
					// Only a unit owned by the local player with type 10 or above is selected;
					// renderTarget draws its range while GameState.state holds the value set here.
					final int index = GameMap.unitAt(tilePos.x, tilePos.y);
					if(index >= 0)
					{
						final Unit unit	=	GameMap.units[index];

						if(unit.owner == GameState.getLocalPlayer())
						{
							if(unit.type >= 10)
							{
								GameState.state	=	-33552379;
								targetIndex	=	index;
							}
						}
					}
				}
				break;

				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				{
					// The placement state itself is passed as attemptSpawn's first argument; for
					// example, state 12 passes 12 with the cursor tile. state then returns to 0.
					GameState.state	=	511576065;
					GameState.level.attemptSpawn
					(
						state,
						tilePos.x,
						tilePos.y,
						GameState.getLocalPlayer().id
					);

					state	=	0;
				}
				break;

				default:
				{
					// Activating with nothing under the cursor opens the minimap, but only in
					// state 511576065, the state that moves the cursor by pixels.
					if(GameState.state == 511576065)
						Camera.minimapShown	=	true;
				}
			}
		}

		// Reset the placement state
		if(cursorKey == 18)
		{
			// Key 18 leaves placement mode. update runs at once so that state is recomputed from
			// the tile before the next render.
			state				=	0;
			GameState.state	=	511576065;
			update();
			return;
		}

		// Throttle input reaction...
		boolean	canMove	=	true;

		// At 24 frames per second every call may move. At 48, one call in 3 moves, and at 96, one
		// in 5; for example, a moveDelay of 2 blocks the next two calls. Other rates leave
		// moveDelay at 0.
		if(Screen.frameRate != 24)
		{
			if(moveDelay > 0)
			{
				moveDelay--;
				canMove	=	false;
			}
			else
			{
				switch(Screen.frameRate)
				{
					case 48:
						moveDelay	=	MOVE_DELAY_HALF;
						break;

					case 96:
						moveDelay	=	MOVE_DELAY_FULL;
						break;
				}
			}
		}

		switch(GameState.state)
		{
			case 510658562:
			{
				// Post-decrement: after a reset to 8, the next 8 calls return early and the 9th
				// moves one tile. canMove is not applied in this state.
				if(repeatDelay-- > 0)
					return;

				repeatDelay	=	REPEAT_DELAY;

				switch(cursorKey)
				{
					case 2:
					case 12:
						tilePos.y--;
						// Tile steps snap the moved axis to the tile's top-left pixel; update's
						// clamp limits the range later.
						cursorPos.y	=	tilePos.y * GameMap.tileSize;
						moved		=	true;
						break;

					case 8:
					case 14:
						tilePos.y++;
						cursorPos.y	=	tilePos.y * GameMap.tileSize;
						moved		=	true;
						break;

					case 4:
					case 15:
						tilePos.x--;
						cursorPos.x	=	tilePos.x * GameMap.tileSize;
						moved		=	true;
						break;

					case 6:
					case 13:
						tilePos.x++;
						cursorPos.x	=	tilePos.x * GameMap.tileSize;
						moved		=	true;
						break;
				}

				break;
			}

			case 511576065:
			{
				switch(cursorKey)
				{
					// Speed comes from moveStep, which update raises after each moved frame.
					// Successive presses move 0, 0, 1, 1, 2 and so on, up to 12 pixels.
					case 2:
					case 12:
						if(canMove)
							cursorPos.y	-=	moveStep >> 1;
						// moved is set even when the throttle blocks the move, so acceleration
						// keeps building on skipped calls.
						moved			=	true;
						break;

					case 8:
					case 14:
						if(canMove)
							cursorPos.y	+=	moveStep >> 1;
						moved			=	true;
						break;

					case 4:
					case 15:
						if(canMove)
							cursorPos.x	-=	moveStep >> 1;
						moved			=	true;
						break;

					case 6:
					case 13:
						if(canMove)
							cursorPos.x	+=	moveStep >> 1;
						moved			=	true;
						break;
				}

				break;
			}
		}
	}

	public static void update()
	{
		// Requires GameState.level to be set.
		GameMap		map			=	GameState.level.map;

		// A call without movement resets moveStep, so acceleration restarts from 0 once keys stop.
		if(moved)
		{
			if(moveStep < MOVE_STEP_LIMIT)
				moveStep++;

			// The near bounds are the camera limits. The far bounds add one screen size to the
			// limits and keep CURSOR_LIMIT pixels inside.
			if(cursorPos.y < Camera.limits.top)
				cursorPos.y	=	Camera.limits.top;

			if(cursorPos.x < Camera.limits.left)
				cursorPos.x	=	Camera.limits.left;

			if(cursorPos.y > (Camera.limits.bottom + Screen.height) - CURSOR_LIMIT)
				cursorPos.y	=	(Camera.limits.bottom + Screen.height) - CURSOR_LIMIT;

			if(cursorPos.x > (Camera.limits.right + Screen.width) - CURSOR_LIMIT)
				cursorPos.x	=	(Camera.limits.right + Screen.width) - CURSOR_LIMIT;

			// The tile is derived after clamping, so tile steps past an edge are pulled back.
			tilePos.x	=	cursorPos.x / GameMap.tileSize;
			tilePos.y	=	cursorPos.y / GameMap.tileSize;

			screenPos.set
			(
				cursorPos.x - Camera.viewRect.left,
				cursorPos.y - Camera.viewRect.top
			);

			// Recenters the camera on the cursor when it enters the outer eighth of the view on
			// any side; on a 240-pixel-wide screen, that is x below 30 or above 210.
			if
			(
				(screenPos.x < (Screen.width >> 3)) ||
				(screenPos.x > Screen.width - (Screen.width >> 3)) ||
				(screenPos.y < (Screen.height >> 3)) ||
				(screenPos.y > Screen.height - (Screen.height >> 3))
			)
			{
				Camera.setPosition(cursorPos.x - (Screen.width >> 1), cursorPos.y - (Screen.height >> 1), true, false);
			}

			moved		=	false;
		}
		else
			moveStep	=	0;

		// Update target properties
		if(state < 3)
		{
			// Only states below 3 are rescanned, so placement modes 10 to 14 survive cursor moves.
			if(GameMap.bounds.containsPoint(tilePos) && map.isTowerPad(tilePos.x, tilePos.y))
			{
				state			=	1;
				final int index	=	GameMap.unitAt(tilePos.x, tilePos.y);

				if(index >= 0)
				{
					final Unit unit	=	GameMap.units[index];

					if(unit.type >= 10)
						state	=	2;
				}
			}
			else
				state	=	0;

			// When the countdown ends, it restarts from the last frame of the sprite for the
			// current state: 1 for state 0, 0 for state 1, 2 for state 2. These are the ids render
			// draws in single player.
			if(animFrame > 0)
				animFrame--;
			else
			{
				// Cursor sprite whose frame count drives the animation
				int spriteId	=	1;

				switch(state)
				{
					case 1:
						spriteId	=	0;
						break;

					case 2:
						spriteId	=	2;
						break;
				}

				animFrame	=	Draw.getFrameCount(spriteId) - 1;
			}
		}
	}

	public static void render(Graphics g)
	{
		// Nothing is drawn over the minimap.
		if(Camera.minimapShown)
			return;

		final int camLeft	=	Camera.viewRect.left;
		final int camTop	=	Camera.viewRect.top;

		switch(state)
		{
			// animFrame may have been loaded from another sprite's frame count, so it is clamped
			// to the frames of IMG_CUR_MOVE.
			case 0:
			{
				// Cursor position...
				if(animFrame >= Draw.getFrameCount(Draw.IMG_CUR_MOVE))
					animFrame			=	Draw.getFrameCount(Draw.IMG_CUR_MOVE) - 1;

				// Outside single player, the sprite is chosen by HttpClient.playerSide; every
				// cursor sprite is drawn 11 pixels above the cursor point.
				if(GameState.mode != GameState.HC_MODE_SINGLEPLAYER)
				{
					if(HttpClient.playerSide == 0)
					{
						Draw.drawAnchored
						(
							g,
							49,
							animFrame,
							cursorPos.x - camLeft,
							cursorPos.y - camTop - 11
						);
					}
					else
					{
						Draw.drawAnchored
						(
							g,
							47,
							animFrame,
							cursorPos.x - camLeft,
							cursorPos.y - camTop - 11
						);
					}
				}
				else
				{
					Draw.drawAnchored
					(
						g,
						1,
						animFrame,
						cursorPos.x - camLeft,
						cursorPos.y - camTop - 11
					);
				}
			}
			break;

			case 1:
			{
				// Frame 0 when the tile has no unit and is not occupied, frame 1 otherwise.
				if((GameMap.unitAt(tilePos.x, tilePos.y) == -1) && !GameMap.isOccupied(tilePos.x, tilePos.y))
				{
					// Position cursor...
					Draw.drawSprite
					(
						g,
						3,
						0,
						tilePos.x * GameMap.tileSize - camLeft,
						tilePos.y * GameMap.tileSize - camTop
					);
				}
				else
				{
					Draw.drawSprite
					(
						g,
						3,
						1,
						tilePos.x * GameMap.tileSize - camLeft,
						tilePos.y * GameMap.tileSize - camTop
					);
				}

				// Cursor position...
				if(GameState.mode != GameState.HC_MODE_SINGLEPLAYER)
				{
					if(HttpClient.playerSide == 0)
					{
						Draw.drawAnchored
						(
							g,
							48,
							animFrame,
							cursorPos.x - camLeft,
							cursorPos.y - camTop - 11
						);
					}
					else
					{
						Draw.drawAnchored
						(
							g,
							46,
							animFrame,
							cursorPos.x - camLeft,
							cursorPos.y - camTop - 11
						);
					}
				}
				else
				{
					Draw.drawAnchored
					(
						g,
						0,
						animFrame,
						cursorPos.x - camLeft,
						cursorPos.y - camTop - 11
					);
				}

				break;
			}

			case 2:
			{
				// The highlight is shifted by CURSOR_OFFS_X and CURSOR_OFFS_Y.
				Draw.drawSprite
				(
					g,
					3,
					0,
					(tilePos.x * GameMap.tileSize) - camLeft + Cursor.CURSOR_OFFS_X,
					(tilePos.y * GameMap.tileSize) - camTop + Cursor.CURSOR_OFFS_Y
				);

				final int index	=	GameMap.unitAt(tilePos.x, tilePos.y);
				if(index >= 0)
				{
					final Unit unit	=	GameMap.units[index];

					if(unit != null && unit.type >= 10)
					{
						paintUnitStats(unit, g);

						// Cursor position...
						if(unit.owner == GameState.getLocalPlayer())
						{
							Draw.drawAnchored
							(
								g,
								2,
								animFrame,
								cursorPos.x - camLeft,
								cursorPos.y - camTop - 11
							);
						}
						else
						{
							if(HttpClient.playerSide == 0)
							{
								Draw.drawAnchored
								(
									g,
									49,
									0,
									cursorPos.x - camLeft,
									cursorPos.y - camTop - 11
								);
							}
							else
							{
								Draw.drawAnchored
								(
									g,
									47,
									0,
									cursorPos.x - camLeft,
									cursorPos.y - camTop - 11
								);
							}
						}
					}
				}

				break;
			}

			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			{
				// The footprint and symbol are drawn only where the tile has bit 2 set; other
				// tiles get highlight frame 1.
				if(GameMap.hasTileBits(tilePos.x, tilePos.y, 2))
				{
					byte[][] rangeMap = null;

					// States 10 and 11 also pick a table by GameState.values[23], from 0 to 3.
					switch(state)
					{
						case 10:
							switch(GameState.values[23])
							{
								case 0:
									rangeMap	=	PathUnit.shapes3;
									break;

								case 1:
									rangeMap	=	PathUnit.shapes4;
									break;

								case 2:
									rangeMap	=	PathUnit.shapes5;
									break;

								case 3:
									rangeMap	=	PathUnit.shapes6;
									break;
							}

							break;

						case 11:
							switch(GameState.values[23])
							{
								case 0:
									rangeMap	=	ChaseEnemy.chaseTableA;
									break;

								case 1:
									rangeMap	=	ChaseEnemy.chaseTableB;
									break;

								case 2:
									rangeMap	=	ChaseEnemy.chaseTableC;
									break;

								case 3:
									rangeMap	=	ChaseEnemy.chaseTableD;
									break;
							}

							break;

						case 12:
							rangeMap	=	WanderEnemy.wanderTableA;
							break;

						case 13:
							rangeMap	=	Cannon.rangeTable;
							break;

						case 14:
							rangeMap	=	Turret.shapes;
							break;

						default:
							rangeMap	=	PathUnit.shapes3;
					}

					// Tables are square and centered on the tile: size 5 gives half 2, covering
					// tile - 2 to tile + 2. The first index runs along x and the second along y.
					// Cells holding a negative value are skipped.
					final int size	=	rangeMap.length;
					final int half	=	(size - 1) >> 1;

					for(int j = 0; j < size; j++)
					{
						for(int i = 0; i < size; i++)
						{
							if(rangeMap[j][i] >= 0)
							{
								Draw.drawSprite
								(
									g,
									3,
									0,
									((tilePos.x - half) + j) * GameMap.tileSize - camLeft,
									((tilePos.y - half) + i) * GameMap.tileSize - camTop
								);
							}
						}
					}

					// Pixel position of cursor...
					final int xPos	=	(tilePos.x * GameMap.tileSize) - camLeft - 2;
					// xPos and yPos sit 2 pixels up and left of the tile corner, so the symbol
					// center lands 2 pixels off the tile center.
					final int yPos	=	(tilePos.y * GameMap.tileSize) - camTop - 2;

					// Half tile size...
					int centerX		=	xPos + (GameMap.tileSize >> 1);
					int centerY		=	yPos + (GameMap.tileSize >> 1);
					int symbolID	=	0;

					switch(state)
					{
						case 10:
							symbolID	=	9;
							break;

						case 11:
							symbolID	=	10;
							break;

						case 12:
							symbolID	=	6;
							break;

						case 13:
							symbolID	=	11;
							break;

						case 14:
							symbolID	=	12;
							break;
					}

					// The base sprite is 43 for player id 0 and 42 for other players, drawn 3
					// pixels below the symbol.
					int baseId	=	42;

					if(GameState.getLocalPlayer().id == 0)
						baseId	=	43;

					Draw.drawAnchored(g, baseId, 0, centerX, centerY + 3);

					Draw.drawAnchored
					(
						g,
						symbolID,
						0,
						centerX,
						centerY
					);
				}
				else
				{
					Draw.drawSprite
					(
						g,
						3,
						1,
						tilePos.x * GameMap.tileSize - camLeft,
						tilePos.y * GameMap.tileSize - camTop
					);
				}

				break;
			}
		}
	}

	// Draws the unit's three counter rows next to the cursor; 2 marks an unused counter
	private static void paintUnitStats(Unit unit, Graphics g)
	{
		final int camLeft	=	Camera.viewRect.left;
		final int camTop	=	Camera.viewRect.top;

		// pipFrames is shared, so every slot is first cleared to frame 0.
		for(int j = 0; j < 3; j++)
		{
			for(int i = 0; i < 5; i++)
				pipFrames[j][i]	=	0;
		}

		final int attackLevel	=	unit.attackLevel;

		// A negative price with level 0 fills the whole row with frame 2. Otherwise each level
		// fills one slot with frame 1; for example, attackLevel 2 gives 1, 1, 0, 0, 0.
		if(unit.attackPrice < 0 && attackLevel == 0)
		{
			for(int i = 0; i < 5; i++)
				pipFrames[0][i]	=	2;
		}
		else
		{
			for(int i = 0; i < attackLevel; i++)
				pipFrames[0][i]	=	1;
		}

		final int rateLevel	=	unit.rateLevel;

		// The rate and range rows have 3 slots and are filled the same way.
		if(unit.ratePrice < 0 && rateLevel == 0)
		{
			for(int i = 0; i < 3; i++)
				pipFrames[1][i]	=	2;
		}
		else
		{
			for(int i = 0; i < rateLevel; i++)
				pipFrames[1][i]	=	1;
		}

		final int rangeLevel	=	unit.rangeLevel;

		if(unit.rangePrice < 0 && rangeLevel == 0)
		{
			for(int i = 0; i < 3; i++)
				pipFrames[2][i]	=	2;
		}
		else
		{
			for(int i = 0; i < rangeLevel; i++)
				pipFrames[2][i]	=	1;
		}

		// Slots are spaced by the indicator's height in both directions, starting 7 pixels right
		// of and 18 pixels above the cursor point.
		final int step	=	Draw.getHeight(Draw.IMG_UPGRADE_INDICATOR);
		final int xPos	=	cursorPos.x - camLeft + 7;
		final int yPos	=	cursorPos.y - camTop - 18;

		for(int j = 0; j < 3; j++)
		{
			for(int i = 0; i < 5; i++)
			{
				// Row 0 draws 5 slots and the other rows draw 3.
				if(j == 0)
					Draw.drawSprite(g, Draw.IMG_UPGRADE_INDICATOR, pipFrames[j][i], xPos + step * i, yPos + step * j);
				else if(i < 3)
					Draw.drawSprite(g, Draw.IMG_UPGRADE_INDICATOR, pipFrames[j][i], xPos + step * i, yPos + step * j);
			}
		}
	}

	public final static void renderTarget(Graphics g)
	{
		// Draws only while GameState.state still holds the value handleKey set when it chose
		// targetIndex.
		if(targetIndex < 0 || GameMap.units[targetIndex] == null)
			return;

		if(GameState.state != -33552379)
			return;

		final Unit			unit		=	GameMap.units[targetIndex];
		// The footprint comes from the unit itself and is centered on its grid position, with the
		// first index along x as in render.
		final byte[][]		rangeMap		=	unit.getRangeMap();
		final int			size		=	rangeMap.length;
		final int			half		=	(size - 1) >> 1;
		final int			tileX			=	unit.gridPos.x;
		final int			tileY			=	unit.gridPos.y;

		for(int j = 0; j < size; j++)
		{
			for(int i = 0; i < size; i++)
			{
				if(rangeMap[j][i] >= 0)
				{
					Draw.drawSprite
					(
						g,
						3,
						0,
						((tileX - half) + j) * GameMap.tileSize - Camera.viewRect.left,
						((tileY - half) + i) * GameMap.tileSize - Camera.viewRect.top
					);
				}
			}
		}
	}

	public static void setState(final byte newState)
	{
		// States 10 to 14 set here are kept by update and are cleared by a spawn press or by key
		// 18.
		state	=	newState;
	}
}
