/*
 * Builds and draws a level result screen, then returns to the level menu on a key press.
 * initLayout must run first: it sizes a panel and a star box for the screen size class, creates
 * three star markers, fills some of them, and sets GameState.state to the value that paint and
 * handleKey require, so both do nothing until then. paint draws the title, a tiled frame, the
 * stars, three count lines and a footer. handleKey and quitToMenu save and go back to the menu,
 * except on map 18, which only switches state.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen2
{
	private static SelectionMarker[] stars;
	public static int levelTextId = -1;
	private static int levelIndex = -1;

	private static Rect panel;
	private static Rect starBox;
	
	public static final void initLayout()
	{
		// Because the state is set at the end, the layout is built once per visit even if this is
		// called repeatedly.
		if (GameState.state != 402653350)
		{
			int width = 0, height = 0, top = 0;
			// layouts: 0 small, 1 medium, 2 large
			switch (Screen.sizeClass)
			{
			case 0:
				width = 140;
				height = 91;
				top = Screen.height / 10 + Text.lineHeight();
				break;
			case 1:
				width = 175;
				height = 126;
				top = Screen.height / 10 + (Text.lineHeight() << 1);
				break;
			case 2:
				width = 175;
				height = 126;
				top = Text.lineHeight() << 1;
				break;
			default:
				break;
			}

			// Centres the panel: a 240-pixel-wide screen and width 175 give left 32, after integer
			// division.
			int left = (Screen.width - width) / 2;
			int right = left + width;
			int bottom = top + height;
			panel = new Rect(left, top, right, bottom);

			int boxWidth = 84;
			int boxHeight = 28;
			int boxX = (Screen.width - boxWidth) / 2;
			// The box starts at the panel's vertical midpoint; top 20 and height 126 give bottom
			// 146 and boxY 83.
			int boxY = panel.bottom - (panel.bottom - panel.top) / 2;
			starBox = new Rect(boxX, boxY, boxX + boxWidth, boxY + boxHeight);

			final int BUTTON_SPACING = 2;

			stars = new SelectionMarker[3];
			for (int i = 0; i < stars.length; ++i)
			{
				// The box is split into thirds of 28 pixels, so the stars start at left+2, left+30
				// and left+58.
				int btnX = (starBox.left + (starBox.width / 3) * i) + BUTTON_SPACING;
				int btnY = starBox.top + BUTTON_SPACING;
				int btnRight = btnX + Draw.getWidth(Draw.IMG_STAR_CONTOUR);
				int btnBottom = btnY + Draw.getHeight(Draw.IMG_STAR_CONTOUR);
				Rect btnRect = new Rect(btnX, btnY, btnRight, btnBottom);

				stars[i] = new SelectionMarker(btnRect);

				// Star 0 is always filled, and the others are filled up to index soundFlag.
				if (i == 0 || i <= GameState.soundFlag)
				{
					// This only raises the stored star count for the level, never lowers it, and
					// repeats harmlessly for each filled star.
					if (GameState.levelStars[GameState.levelIndex] <= GameState.soundFlag)
					{
						GameState.levelStars[GameState.levelIndex] = (byte) (GameState.soundFlag + 1);
					}

					stars[i].setFilled(true);
				}
			}

			// Remembered so that handleKey can reselect this level's menu item.
			levelIndex = GameMap.mapId;

			GameState.state = 402653350;
		}
	}

	public static final void paint(Graphics g)
	{
		if (GameState.state != 402653350)
		{
			return;
		}

		// Screen effects are drawn only in main menu mode with detail above 1 and a loaded level.
		if (GameState.mode == GameState.HC_MODE_MAIN_MENU && Screen.detail > 1)
		{
			if (GameState.level != null)
			{
				Draw.drawScreenEffects(g, GameState.level.map.clipRect, 24);
			}
		}

		switch (Screen.sizeClass)
		{
		case 0:
		case 1:
			Text.drawText(g, levelTextId, Screen.width / 2, Screen.height / 10, 2, 2);
			break;
		case 2:
			Text.drawText(g, levelTextId, Screen.width / 2, Text.lineHeight(), 2, 2);
			break;
		default:
			break;
		}

		// frame behind the stars, built from corner, edge and centre tiles
		int rowY = starBox.top;
		// The tile counts divide the box by 7, giving 28/7-1=3 and 84/7-1=11, a 4 by 12 grid,
		// while each step uses the IMG_BTN_UL sprite size.
		int lastRow = starBox.height / 7 - 1;
		int lastCol = starBox.width / 7 - 1;
		for (int row = 0; row <= lastRow; ++row)
		{
			int colX = starBox.left;
			for (int col = 0; col <= lastCol; ++col)
			{
				if (row == 0 && col == 0)
				{
					Draw.drawSprite(g, Draw.IMG_BTN_UL, 0, colX, rowY);
				}
				else if (row == 0 && col == lastCol)
				{
					Draw.drawSprite(g, Draw.IMG_BTN_UR, 0, colX, rowY);
				}
				else if (row == lastRow && col == 0)
				{
					Draw.drawSprite(g, Draw.IMG_BTN_DL, 0, colX, rowY);
				}
				else if (row == lastRow && col == lastCol)
				{
					Draw.drawSprite(g, Draw.IMG_BTN_DR, 0, colX, rowY);
				}
				else if (row == 0)
				{
					Draw.drawSprite(g, Draw.IMG_BTN_U, 0, colX, rowY);
				}
				else if (row == lastRow)
				{
					Draw.drawSprite(g, Draw.IMG_BTN_D, 0, colX, rowY);
				}
				else if (col == 0)
				{
					Draw.drawSprite(g, Draw.IMG_BTN_L, 0, colX, rowY);
				}
				else if (col == lastCol)
				{
					Draw.drawSprite(g, Draw.IMG_BTN_R, 0, colX, rowY);
				}
				else
				{
					Draw.drawSprite(g, Draw.IMG_BTN_MID, 0, colX, rowY);
				}
				colX += Draw.getWidth(Draw.IMG_BTN_UL);
			}
			rowY += Draw.getHeight(Draw.IMG_BTN_UL);
		}

		//stars loop
		if (stars != null)
		{
			for (int i = 0; i < stars.length; ++i)
			{
				stars[i].draw(g);
			}
		}

		String throughText = Text.get(56) + Integer.toString(GameState.level.map.throughCount);
		String destroyedText = Text.get(57) + Integer.toString(GameState.level.map.destroyedCount);
		String earnedText = Text.get(58) + Integer.toString(GameState.level.map.earnedTotal);


		// Size class 1 starts the three lines one text line lower than the other classes.
		if (Screen.sizeClass == 0)
		{
			Text.drawString(g, throughText, Screen.width / 2, starBox.bottom, 2, 2);
			Text.drawString(g, destroyedText, Screen.width / 2, starBox.bottom + Text.lineHeight(), 2, 2);
			Text.drawString(g, earnedText, Screen.width / 2, starBox.bottom + (Text.lineHeight() << 1), 2, 2);
		}
		else if (Screen.sizeClass == 1)
		{
			Text.drawString(g, throughText, Screen.width / 2, starBox.bottom + Text.lineHeight(), 2, 2);
			Text.drawString(g, destroyedText, Screen.width / 2, starBox.bottom + (Text.lineHeight() << 1), 2, 2);
			Text.drawString(g, earnedText, Screen.width / 2, starBox.bottom + Text.lineHeight() * 3, 2, 2);
		}
		else if (Screen.sizeClass == 2)
		{
			Text.drawString(g, throughText, Screen.width / 2, starBox.bottom, 2, 2);
			Text.drawString(g, destroyedText, Screen.width / 2, starBox.bottom + Text.lineHeight(), 2, 2);
			Text.drawString(g, earnedText, Screen.width / 2, starBox.bottom + (Text.lineHeight() << 1), 2, 2);
		}

		// The footer text 6 is placed so that its bottom meets the screen's bottom edge.
		Text.drawText(g, 6, Screen.width / 2, Screen.height - Text.textHeight(6), 2, 2);
	}

	public static final void handleKey(int keyCode)
	{
		if (GameState.state != 402653350)
		{
			return;
		}

		// On map 18 the screen switches state without saving or reloading the menu.
		if (GameMap.mapId == 18)
		{
			GameState.state = -134217561;
			return;
		}

		Screen.setFrameRate(24);

		// Saving happens before returnToMenu and the state change, and the menu is reloaded and
		// cleared before the stored level item is selected again.
		GameState.saveState();

		GameState.returnToMenu();
		GameState.state = -133431255;

		GameMenu.reload();
		GameMenu.deselectButtons();
		GameMenu.deselectItems();
		GameMenu.selectedIndex = levelIndex;
		GameMenu.items[levelIndex].setSelected(true);
		TextEntry.reset();
	}

	/**
	 * Follows the same path as handleKey but does not check the screen state and leaves the menu
	 * selection alone.
	 */
	public static final void quitToMenu(int tag)
	{
		if (GameMap.mapId == 18)
		{
			GameState.state = -134217561;
			return;
		}
		Screen.setFrameRate(24);
		GameState.saveState();
		GameState.returnToMenu();
		GameState.state = -133431255;
		GameMenu.reload();
		TextEntry.reset();
	}
}
