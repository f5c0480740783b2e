import javax.microedition.lcdui.Graphics;

public final class Cursor
{
	private static Point2			cursorPos		=	new Point2();
	private static Point2			tilePos			=	new Point2();
	private static Point2			screenPos		=	new Point2();
	public static int				targetIndex;
	private static int				moveStep, moveDelay;
	public static int				repeatDelay;
	private static byte				state			=	0;
	private static int				blinkTimer		=	0;
	private static boolean			dirty;
	private static Rect				bounds			=	new Rect();
	private static int[][]			highlight		=	new int[3][5];

	private final static int CURSOR_LIMIT			=	10;
	public final static int CURSOR_OFFS_X			=	2;
	public final static int CURSOR_OFFS_Y			=	2;
	public final static int MOVE_DELAY_HALF			=	2;
	public final static int MOVE_DELAY_FULL			=	4;
	public final static int REPEAT_DELAY			=	8;
	public final static int MOVE_STEP_LIMIT			=	25;

	public static void setPosition(int xPos, int yPos)
	{
		if(xPos <= 0 || yPos <= 0)
		{
			xPos	=	Screen.width >> 1;
			yPos	=	Screen.height >> 1;
		}

		cursorPos.x	=	xPos;
		cursorPos.y	=	yPos;
		tilePos.x	=	xPos / GameMap.tileSize;
		tilePos.y	=	yPos / GameMap.tileSize;
		moveStep	=	0;
		dirty		=	true;
		moveDelay	=	0;
		state		=	0;
	}

	public static boolean selectAt(int xPos, int yPos)
	{
		cursorPos.x	=	xPos + Camera.viewRect.left;
		cursorPos.y	=	yPos + Camera.viewRect.top;
		boolean ret	=	false;

		if(bounds.containsPoint(cursorPos))
			ret	=	true;

		bounds.setBounds(cursorPos.x - 20, cursorPos.y - 20, cursorPos.x + 20, cursorPos.y + 20);
		dirty	=	true;
		return ret;
	}

	public static void handleKey(int cursorKey)
	{
		if(GameState.level == null)
			return;

		// Deactivate...
		if(Camera.minimapShown)
		{
			if(cursorKey == 16 || cursorKey == 5 || cursorKey == 18)
			{
				Camera.minimapShown	=	false;
				return;
			}
		}

		// Activate...
		if(cursorKey == 16 || cursorKey == 5)
		{
			switch(state)
			{
				case 1:
					GameState.state	=	-32765948;
					break;

				case 2:
				{
					final int index = GameMap.unitAt(tilePos.x, tilePos.y);
					if(index >= 0)
					{
						final Unit unit	=	GameMap.units[index];

						if(unit.owner == GameState.getActiveUnit())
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
					GameState.state	=	511576065;
					GameState.level.attemptSpawn
					(
						state,
						tilePos.x,
						tilePos.y,
						GameState.getActiveUnit().id
					);

					state	=	0;
				}
				break;

				default:
				{
					if(GameState.state == 511576065)
						Camera.minimapShown	=	true;
				}
			}
		}

		// Reset the placement state
		if(cursorKey == 18)
		{
			state				=	0;
			GameState.state	=	511576065;
			update();
			return;
		}

		// Throttle input reaction...
		boolean	getKey	=	true;

		if(Screen.frameRate != 24)
		{
			if(moveDelay > 0)
			{
				moveDelay--;
				getKey	=	false;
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
				if(repeatDelay-- > 0)
					return;

				repeatDelay	=	REPEAT_DELAY;

				switch(cursorKey)
				{
					case 2:
					case 12:
						tilePos.y--;
						cursorPos.y	=	tilePos.y * GameMap.tileSize;
						dirty		=	true;
						break;

					case 8:
					case 14:
						tilePos.y++;
						cursorPos.y	=	tilePos.y * GameMap.tileSize;
						dirty		=	true;
						break;

					case 4:
					case 15:
						tilePos.x--;
						cursorPos.x	=	tilePos.x * GameMap.tileSize;
						dirty		=	true;
						break;

					case 6:
					case 13:
						tilePos.x++;
						cursorPos.x	=	tilePos.x * GameMap.tileSize;
						dirty		=	true;
						break;
				}

				break;
			}

			case 511576065:
			{
				switch(cursorKey)
				{
					case 2:
					case 12:
						if(getKey)
							cursorPos.y	-=	moveStep >> 1;
						dirty			=	true;
						break;

					case 8:
					case 14:
						if(getKey)
							cursorPos.y	+=	moveStep >> 1;
						dirty			=	true;
						break;

					case 4:
					case 15:
						if(getKey)
							cursorPos.x	-=	moveStep >> 1;
						dirty			=	true;
						break;

					case 6:
					case 13:
						if(getKey)
							cursorPos.x	+=	moveStep >> 1;
						dirty			=	true;
						break;
				}

				break;
			}
		}
	}

	public static void update()
	{
		GameMap		map			=	GameState.level.map;

		if(dirty)
		{
			if(moveStep < MOVE_STEP_LIMIT)
				moveStep++;

			if(cursorPos.y < Camera.limits.top)
				cursorPos.y	=	Camera.limits.top;

			if(cursorPos.x < Camera.limits.left)
				cursorPos.x	=	Camera.limits.left;

			if(cursorPos.y > (Camera.limits.bottom + Screen.height) - CURSOR_LIMIT)
				cursorPos.y	=	(Camera.limits.bottom + Screen.height) - CURSOR_LIMIT;

			if(cursorPos.x > (Camera.limits.right + Screen.width) - CURSOR_LIMIT)
				cursorPos.x	=	(Camera.limits.right + Screen.width) - CURSOR_LIMIT;

			tilePos.x	=	cursorPos.x / GameMap.tileSize;
			tilePos.y	=	cursorPos.y / GameMap.tileSize;

			screenPos.set
			(
				cursorPos.x - Camera.viewRect.left,
				cursorPos.y - Camera.viewRect.top
			);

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

			dirty		=	false;
		}
		else
			moveStep	=	0;

		// Update target properties
		if(state < 3)
		{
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

			if(blinkTimer > 0)
				blinkTimer--;
			else
			{
				// Cursor sprite whose frame count drives the blink
				int max	=	1;

				switch(state)
				{
					case 1:
						max	=	0;
						break;

					case 2:
						max	=	2;
						break;
				}

				blinkTimer	=	Draw.getFrameCount(max) - 1;
			}
		}
	}

	public static void render(Graphics g)
	{
		if(Camera.minimapShown)
			return;

		final int camLeft	=	Camera.viewRect.left;
		final int camTop	=	Camera.viewRect.top;

		switch(state)
		{
			case 0:
			{
				// Cursor position...
				if(blinkTimer >= Draw.getFrameCount(1))
					blinkTimer			=	Draw.getFrameCount(1) - 1;

				if(GameState.mode != 0)
				{
					if(HttpClient.playerSide == 0)
					{
						Draw.drawAnchored
						(
							g,
							49,
							blinkTimer,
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
							blinkTimer,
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
						blinkTimer,
						cursorPos.x - camLeft,
						cursorPos.y - camTop - 11
					);
				}
			}
			break;

			case 1:
			{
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
				if(GameState.mode != 0)
				{
					if(HttpClient.playerSide == 0)
					{
						Draw.drawAnchored
						(
							g,
							48,
							blinkTimer,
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
							blinkTimer,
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
						blinkTimer,
						cursorPos.x - camLeft,
						cursorPos.y - camTop - 11
					);
				}

				break;
			}

			case 2:
			{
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
						if(unit.owner == GameState.getActiveUnit())
						{
							Draw.drawAnchored
							(
								g,
								2,
								blinkTimer,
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
				if(GameMap.hasTileBits(tilePos.x, tilePos.y, 2))
				{
					byte[][] drawMap = null;

					switch(state)
					{
						case 10:
							switch(GameState.values[23])
							{
								case 0:
									drawMap	=	PathUnit.shapes3;
									break;

								case 1:
									drawMap	=	PathUnit.shapes4;
									break;

								case 2:
									drawMap	=	PathUnit.shapes5;
									break;

								case 3:
									drawMap	=	PathUnit.shapes6;
									break;
							}

							break;

						case 11:
							switch(GameState.values[23])
							{
								case 0:
									drawMap	=	ChaseEnemy.chaseTableA;
									break;

								case 1:
									drawMap	=	ChaseEnemy.chaseTableB;
									break;

								case 2:
									drawMap	=	ChaseEnemy.chaseTableC;
									break;

								case 3:
									drawMap	=	ChaseEnemy.chaseTableD;
									break;
							}

							break;

						case 12:
							drawMap	=	WanderEnemy.wanderTableA;
							break;

						case 13:
							drawMap	=	Cannon.rangeTable;
							break;

						case 14:
							drawMap	=	Turret.shapes;
							break;

						default:
							drawMap	=	PathUnit.shapes3;
					}

					final int size	=	drawMap.length;
					final int half	=	(size - 1) >> 1;

					for(int j = 0; j < size; j++)
					{
						for(int i = 0; i < size; i++)
						{
							if(drawMap[j][i] >= 0)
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
					final int yPos	=	(tilePos.y * GameMap.tileSize) - camTop - 2;

					// Half tile size...
					int xPos2		=	xPos + (GameMap.tileSize >> 1);
					int yPos2		=	yPos + (GameMap.tileSize >> 1);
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

					int shadowID	=	42;

					if(GameState.getActiveUnit().id == 0)
						shadowID	=	43;

					Draw.drawAnchored(g, shadowID, 0, xPos2, yPos2 + 3);

					Draw.drawAnchored
					(
						g,
						symbolID,
						0,
						xPos2,
						yPos2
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

		for(int j = 0; j < 3; j++)
		{
			for(int i = 0; i < 5; i++)
				highlight[j][i]	=	0;
		}

		final int money	=	unit.attackLevel;

		if(unit.attackPrice < 0 && money == 0)
		{
			for(int i = 0; i < 5; i++)
				highlight[0][i]	=	2;
		}
		else
		{
			for(int i = 0; i < money; i++)
				highlight[0][i]	=	1;
		}

		final int kills	=	unit.rateLevel;

		if(unit.ratePrice < 0 && kills == 0)
		{
			for(int i = 0; i < 3; i++)
				highlight[1][i]	=	2;
		}
		else
		{
			for(int i = 0; i < kills; i++)
				highlight[1][i]	=	1;
		}

		final int speed	=	unit.rangeLevel;

		if(unit.rangePrice < 0 && speed == 0)
		{
			for(int i = 0; i < 3; i++)
				highlight[2][i]	=	2;
		}
		else
		{
			for(int i = 0; i < speed; i++)
				highlight[2][i]	=	1;
		}

		final int step	=	Draw.getHeight(41);
		final int xPos	=	cursorPos.x - camLeft + 7;
		final int yPos	=	cursorPos.y - camTop - 18;

		for(int j = 0; j < 3; j++)
		{
			for(int i = 0; i < 5; i++)
			{
				if(j == 0)
					Draw.drawSprite(g, 41, highlight[j][i], xPos + step * i, yPos + step * j);
				else if(i < 3)
					Draw.drawSprite(g, 41, highlight[j][i], xPos + step * i, yPos + step * j);
			}
		}
	}

	public final static void renderTarget(Graphics g)
	{
		if(targetIndex < 0 || GameMap.units[targetIndex] == null)
			return;

		if(GameState.state != -33552379)
			return;

		final Unit			unit		=	GameMap.units[targetIndex];
		final byte[][]		drawMap		=	unit.getRangeMap();
		final int			size		=	drawMap.length;
		final int			half		=	(size - 1) >> 1;
		final int			xT			=	unit.gridPos.x;
		final int			yT			=	unit.gridPos.y;

		for(int j = 0; j < size; j++)
		{
			for(int i = 0; i < size; i++)
			{
				if(drawMap[j][i] >= 0)
				{
					Draw.drawSprite
					(
						g,
						3,
						0,
						((xT - half) + j) * GameMap.tileSize - Camera.viewRect.left,
						((yT - half) + i) * GameMap.tileSize - Camera.viewRect.top
					);
				}
			}
		}
	}

	public static void setState(final byte newState)
	{
		state	=	newState;
	}
}
