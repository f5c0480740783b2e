import javax.microedition.lcdui.Graphics;

/*
 * One entry of a menu list (GameMenu.items, LicenseManager.entries): a text id or a string and
 * the action id that execute() runs. GameMenu places the entry with setPosition below its title;
 * paint draws it there, moved by GameMenu.scrollY, in style 1 while selected and 2 otherwise.
 * An entry with action -1 is a label that the selection skips.
 */
public class MenuItem
{
	/**
	 * The offer last chosen, 1 or 2 (the pause menu's offer is 2). A paid purchase from the pause
	 * menu adds it to values[6] when it is above 1, and GameState then sets it back to 1.
	 */
	static int selectedTab = 1;

	int textId;
	int actionId;
	int align;
	int height;
	boolean selected;
	int posX;
	int posY;
	String text;
	int style;

	public MenuItem(int textId, int actionId)
	{
		this.textId = textId;
		this.actionId = actionId;
		this.style = 2;
		this.height = Text.textHeight(textId);
	}

	public MenuItem(String text, int actionId)
	{
		this.textId = -1;
		this.actionId = actionId;
		this.style = 2;
		setText(text);
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
		this.style = selected ? 1 : 2;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
		this.height = Text.stringHeight(text);
	}

	public void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}

	/**
	 * Whether the entry lies wholly on the screen at the scroll position GameMenu heads for.
	 */
	public boolean isOnScreen()
	{
		int top = GameMenu.scrollTarget + posY;

		return (top >= 0) && (top + height <= Screen.height);
	}

	public void paint(Graphics g)
	{
		if (text == null)
			Text.drawText(g, textId, posX, GameMenu.scrollY + posY, style, align);
		else
			Text.drawString(g, text, posX, GameMenu.scrollY + posY, style, align);
	}

	/**
	 * Hit test on the entry's row, as wide as the menu, widened by margin pixels on every side.
	 */
	public boolean hitTest(int margin, int x, int y)
	{
		int top = GameMenu.scrollY + posY - margin;
		int left = posX - (GameMenu.gridWidth >> 1) - margin;

		return (x >= left) && (x < left + GameMenu.gridWidth + (margin << 1)) && (y >= top) && (y < top + height + (margin << 1));
	}

	/**
	 * Called on the upgrade screen after an upgrade came in; a text entry has nothing to renew.
	 */
	public void updateStatusText()
	{
	}

	public void updateRewardText()
	{
	}

	/**
	 * Runs the entry's action: most lead to the screen whose layout names the screen they came
	 * from as its back screen; options change and save their setting.
	 */
	public void execute()
	{
		switch (actionId)
		{
			// main menu: continue the saved level, play, options, buy, registration, quit
			case 0:
				GameState.levelIndex = GameState.values[5];
				GameState.mode = GameState.HC_MODE_SINGLEPLAYER;
				GameState.state = 158;
				break;

			case 1:
				GameState.state = -134217697;
				break;

			case 2:
				GameState.state = -134217696;
				break;

			case 4:
				GameState.state = -134217679;
				break;

			case 47:
				GameState.state = -134217682;
				break;

			case 5:
				GameState.state = -134217693;
				break;

			// game type: campaign or online
			case 6:
				GameState.state = -133431255;
				break;

			case 7:
				GameState.state = -134211511;
				break;

			// a level opens its difficulty screen when it is unlocked
			case 8:
			case 9:
			case 10:
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
			case 113:
			case 114:
			case 115:
			case 116:
				if (GameState.isLevelUnlocked(GameMenu.selectedIndex))
				{
					Battle.levelIndex = GameMenu.selectedIndex;
					Battle.levelNumber = GameMenu.selectedIndex + 1;
					MenuScreen2.levelTextId = textId;
					Battle.init();
				}
				break;

			// options: language, music, graphics detail, help
			case 11:
				GameState.values[10] = (GameState.values[10] + 1) % 5;
				Text.loadText(GameState.values[10]);
				GameState.saveState();
				refresh();
				break;

			case 15:
				GameState.values[27] = 1 - GameState.values[27];

				if (GameState.values[27] == 0)
				{
					try
					{
						GameState.music.stop();
					}
					catch (Exception e)
					{
					}
				}
				GameState.saveState();
				refresh();
				break;

			case 12:
				if (++GameState.values[9] > 3)
					GameState.values[9] = -1;

				Screen.autoDetail = (GameState.values[9] < 0);
				Screen.fixedDetail = GameState.values[9];
				GameState.saveState();
				refresh();
				break;

			case 3:
				GameState.state = -134217694;
				break;

			// help pages and about
			case 17:
				GameState.state = -134217690;
				break;

			case 18:
				GameState.state = -134217689;
				break;

			case 19:
				GameState.state = -134217688;
				break;

			case 20:
				GameState.state = -402653168;
				break;

			case 28:
				GameMenu.exitGame();
				break;

			// "no", and the closing entries of the statistics and the info pages, go back
			case 29:
			case 39:
			case 48:
			case 90:
				GameState.state = GameMenu.getBackState();
				break;

			// pause menu: continue, quit the level
			case 36:
				GameState.state = 511576065;
				break;

			case 37:
				GameState.state = -402653175;
				break;

			case 38:
				Screen.setFrameRate(24);
				GameState.returnToMenu();
				break;

			// tower upgrades, which an online game also sends to the other side
			case 73:
				if (GameMap.tryUpgradeAttack(Cursor.targetIndex) && (GameState.mode == GameState.HC_MODE_MATCHUP))
					HttpClient.send(LicenseManager.toBytes4(Cursor.targetIndex), (byte) 91);
				break;

			case 74:
				if (GameMap.tryUpgradeRate(Cursor.targetIndex) && (GameState.mode == GameState.HC_MODE_MATCHUP))
					HttpClient.send(LicenseManager.toBytes4(Cursor.targetIndex), (byte) 92);
				break;

			case 75:
				if (GameMap.tryUpgradeRange(Cursor.targetIndex) && (GameState.mode == GameState.HC_MODE_MATCHUP))
					HttpClient.send(LicenseManager.toBytes4(Cursor.targetIndex), (byte) 93);
				break;

			// online: look for a game, statistics, leave
			case 32:
				HttpClient.requestOpponent();
				GameState.state = -134211504;
				break;

			case 95:
				HttpClient.requestStatistics();
				GameState.state = -134211483;
				break;

			case 33:
				GameState.state = -134211508;
				break;

			case 34:
				GameState.state = -134211463;
				break;

			case 35:
				HttpClient.requestCancel();
				break;

			// buy menu: an offer needs the country first
			case 40:
			case 44:
				selectedTab = (actionId == 40) ? 1 : 2;
				GameMenu.pendingText = Text.get(textId);

				if (LicenseManager.selectedIndex < 0)
					GameState.state = -134217686;
				else
				{
					LicenseManager.selectEntry();
					GameState.state = -134217685;
				}
				break;

			// pause menu: the in-game offer is the bonus pack, the buy menu's second offer
			case 98:
				selectedTab = 2;
				GameState.state = -402653174;
				break;

			// send the offer's SMS from the main menu (45) or the pause menu (99)
			case 45:
			case 99:
				if (LicenseManager.selectedIndex < 0)
				{
					GameState.state = -402653173;
					break;
				}
				LicenseManager.selectEntry();

				if (selectedTab == 1)
					GameState.pending = new SmsSender(LicenseManager.entryParts[5], LicenseManager.displayName);
				else
					GameState.pending = new SmsSender(LicenseManager.entryParts[6], LicenseManager.displayId);

				GameState.state = (actionId == 45) ? -134217683 : -134217684;
				break;

			case 88:
				GameState.state = (GameState.state == -402653174) ? -402653173 : -134217686;
				break;

			// a country from the list, kept in values[8]
			case 97:
				LicenseManager.selectedIndex = GameMenu.selectedIndex;
				GameState.values[8] = GameMenu.selectedIndex;
				GameState.saveState();
				LicenseManager.selectEntry();
				GameState.state = (GameState.state == -402653173) ? -402653174 : -134217685;
				break;

			// registration: type the licence key
			case 89:
				InputDialog.show(textId, "", 7, 120, 0);
				break;

			// a language from the first start's list
			case 100:
				GameState.values[10] = GameMenu.selectedIndex;
				GameState.saveState();
				GameState.state = 153;
				break;
		}
	}

	/**
	 * Lays the menu out again for a changed setting and keeps the selected entry.
	 */
	private static void refresh()
	{
		int index = GameMenu.selectedIndex;

		GameMenu.reload();
		GameMenu.deselectItems();
		GameMenu.selectedIndex = index;
		GameMenu.items[index].setSelected(true);
	}
}
