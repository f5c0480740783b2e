/*
 * Runs a table-driven menu as static methods that share one set of static fields. update() calls
 * initLayout() whenever GameState.state differs from the state last laid out, or when the screen
 * width changes. initLayout() finds the current state in screenLayouts to get the title, back
 * state, column limit, softkey labels and MenuItem list, applies per-state edits, sizes a tiled
 * background around the widest text and stacks the items vertically. handleKey() and
 * handlePointer() move focus across the items, the four Button2 buttons or a fixed five-slot
 * priced grid, and fire actions by executing items or changing GameState.state. paint() and the
 * input handlers do nothing until update() has laid out the current state.
 */
import javax.microedition.lcdui.Graphics;

public final class GameMenu
{

	/**
	 * Entries of the current screen in display order, or null when the layout has none; two states
	 * point this at the shared LicenseManager.entries array instead of a new one.
	 */
	static MenuItem[] items;
	/**
	 * Page shown in state -133431255; items from pageIndex * ValueSelector.cellsPerPage() onward
	 * are drawn and hit-tested.
	 */
	public static int pageIndex;
	/**
	 * Index of the focused entry in buttons, or -1 when focus is on the items; while it is valid,
	 * the fire key presses this button instead of executing an item.
	 */
	private static int buttonIndex;
	public static int selectedIndex;
	/**
	 * Vertical offset used for drawing; update() moves it toward scrollTarget.
	 */
	public static int scrollY;
	/**
	 * When true, the layout of state -133431266 drops its item with action 4.
	 */
	public static boolean pendingAction;
	public static int scrollTarget;
	/**
	 * Only cleared here; when true in state -33552379, update() refreshes the status and reward
	 * text of each selectable item once.
	 */
	public static boolean refreshPending;
	/**
	 * Set by initLayout from the heart icon height on small screens, otherwise to a sixteenth of
	 * the screen height; scrollTarget starts at this value.
	 */
	public static int topMargin;
	/**
	 * Spacing between stacked items and also the scroll distance of one key press; initLayout
	 * resets it to an eighth of the screen height, or to 50 in state -33552379.
	 */
	public static int itemGap;
	/**
	 * Height of the background rounded up to whole cells; scrolling down stops once scrollTarget +
	 * contentHeight falls below the screen height.
	 */
	public static int contentHeight;
	public static int gridWidth;
	public static LicenseManager engine;

	/**
	 * initLayout matches element [0][0] of each entry against GameState.state and uses the first
	 * match. Items with action -1 are skipped when selecting, and an optional third item value
	 * goes to InventorySlot.
	 */
	private static int[][][] screenLayouts;
	/**
	 * Title text id, or -1 for none; text is drawn instead when it is non-null.
	 */
	private static int textId;
	/**
	 * State that the back key enters; -1 makes getBackState return the current state.
	 */
	private static int backState;
	/**
	 * Highest cursor column; the left and right keys wrap cursorCol between 0 and this value.
	 */
	private static int maxCol;
	private static int leftSoftkeyTextId;
	private static int rightSoftkeyTextId;
	private static int textX;
	/**
	 * Created on the first layout of state -133431266's child state -133431255 and then reused by
	 * later layouts; the label of entry 2 is refreshed on each of those layouts.
	 */
	private static Button2[] buttons;
	private static String text;
	/**
	 * Cursor row in screens without items. up and down keep it between 0 and maxRow, and a pointer
	 * tap sets it to the index of the tapped item.
	 */
	private static int cursorRow;
	private static int maxRow;
	private static int cursorCol;
	/**
	 * State that update() last laid out; input and paint return early while GameState.state
	 * differs, so nothing acts on a stale layout.
	 */
	private static int currentState;
	/**
	 * Hint shown last in the slot grid, so the same hint is not restarted on every update.
	 */
	private static int lastHintId;
	
	/**
	 * titleText and pendingText fill the placeholders of text 84 in state -134217685; pendingText
	 * alone is the content of state -134217668.
	 */
	static String titleText;
	static String pendingText;
	
	private static int textLineHeight;
	
	/**
	 * Current frame of the animated background tile; update() counts it down and then wraps it to
	 * the last frame.
	 */
	private static int bgTileFrame;
	private static int scrollStep;
	/**
	 * Half of the screen width at the last layout; update() lays the screen out again when this no
	 * longer matches, which catches width changes.
	 */
	private static int centerX;
	private static int menuBarX;

	/**
	 * Tap rectangles for the five grid slots. They are built on the first tap and dropped on each
	 * layout, because they depend on gridLeft and scrollY.
	 */
	private static Rect[] gridCells;
	
	/**
	 * Side of one background tile, taken from the tile image height; all grid arithmetic is done
	 * in multiples of it.
	 */
	private static int cellSize;
	private static int gridLeft;
	private static int gridCols;
	private static int gridRows;
	
	private static int lastTargetIndex;
	
	static 
	{
		// With currentState at -1, the first update() always runs initLayout().
		selectedIndex = -1;
		buttonIndex = -1;
		currentState = -1;
		backState = -1;
		pendingAction = false;
		refreshPending = false;
		pageIndex = 0;
		textX = -1;
		textLineHeight = -1;
		bgTileFrame = 0;
		// Values used until the first layout; initLayout recomputes scrollStep, itemGap and
		// topMargin.
		scrollStep = Screen.height >> 5;
		itemGap = (Screen.height > 200 ? 23 : 18);
		topMargin = Screen.height >> 4;
		
		
		engine = new LicenseManager();

		// Each entry: { screen, back screen }, { title text, last column }, { left softkey text, right softkey text }, then one { text, action [, extra] } per item
		screenLayouts = new int[][][] {
			{ { -402653155, -1 }, { -1, 1 }, { -1, -1 } },
			{ { -133431266, -1 }, { -1, 1 }, { -1, -1 }, { 8, 1 }, { 178, 47 }, { 12, 2 }, { 18, 4 }, { 13, 5 } },
			{ { -134217697, -133431266 }, { -1, 1 }, { -1, 34 }, { 10, 6 }, { 9, 7 } },
			{ { -133431255, -133431266 }, { 49, 0 }, { -1, -1 }, { 50, 8 }, { 51, 9 }, { 52, 10 }, { 201, 101 }, { 202, 102 }, { 203, 103 }, { 204, 104 }, { 205, 105 }, { 206, 106 }, { 207, 107 }, { 208, 108 }, { 209, 109 }, { 210, 110 }, { 211, 111 }, { 212, 112 }, { 213, 113 }, { 214, 114 }, { 215, 115 }, { 216, 116 } },
			{ { -134217696, -133431266 }, { -1, 1 }, { -1, 34 }, { 128, 11 }, { 217, 15 }, { 69, 12 }, { 166, 13 }, { 167, 14 }, { 14, 3 } },
			{ { -134217694, -134217696 }, { -1, 1 }, { -1, 34 }, { 20, 17 }, { 21, 18 }, { 156, 20 }, { 22, 19 } },
			{ { -134217692, -133431266 }, { -1, 1 }, { -1, 34 }, { 23, 24 }, { 24, 25 }, { 26, 27 } },
			{ { -134217693, -133431266 }, { 17, 1 }, { -1, 34 }, { 15, 28 }, { 16, 29 } },
			{ { -134217690, -134217694 }, { 27, 1 }, { -1, 34 } },
			{ { -134217689, -134217694 }, { 28, 1 }, { -1, 34 } },
			{ { -134217688, -134217694 }, { 29, 1 }, { -1, 34 }, { 62, -1 } },
			{ { -402653168, -134217694 }, { 157, 1 }, { -1, 34 } },
			{ { -401866744, 511576065 }, { -1, 1 }, { -1, 34 }, { 30, 36 }, { 154, 98 }, { 11, 37 } },
			{ { -402653175, -401866744 }, { 17, 1 }, { -1, 34 }, { 15, 38 }, { 16, 39 } },
			{ { -32765948, 511576065 }, { -1, 3 }, { -1, 34 } },
			{ { -33552379, 511576065 }, { -1, 1 }, { -1, 34 }, { 1, 73, 59 }, { 3, 74, 60 }, { 2, 75, 61 }, { 48, -1 } },
			{ { -402653178, -1 }, { -1, 0 }, { -1, -1 }, { 11, 38 } },
			{ { -402651129, -1 }, { -1, 0 }, { -1, -1 }, { 33, 35 } },
			{ { -134217686, -133431266 }, { 80, 0 }, { -1, 34 } },
			{ { -402653174, -401866744 }, { 83, 0 }, { -1, 34 }, { 85, 99 }, { 81, 88 } },
			{ { -402653173, -401866744 }, { 80, 0 }, { -1, 34 } },
			{ { -134217679, -133431266 }, { -1, 0 }, { -1, 34 }, { 153, 40 }, { 154, 44 } },
			{ { -134217685, -134217679 }, { 84, 0 }, { -1, 34 }, { 85, 45 }, { 81, 88 } },
			{ { -134217671, -134217679 }, { 175, 0 }, { -1, 34 } },
			{ { -134217670, -134217679 }, { 176, 0 }, { -1, 34 } },
			{ { -134217684, -401866744 }, { 90, 0 }, { -1, 34 } },
			{ { -134217683, -133431266 }, { 90, 0 }, { -1, 34 } },
			{ { -134217682, -133431266 }, { 87, 0 }, { 165, 34 }, { 86, 89 }, { 159, 46 } },
			{ { -134217677, -134217682 }, { 90, 0 }, { -1, 34 } },
			{ { -134217681, -134217679 }, { 158, 0 }, { -1, 34 }, { 177, 90 } },
			{ { -134217680, -134217679 }, { 88, 0 }, { -1, 34 }, { 177, 90 } },
			{ { -134217676, -134217682 }, { 160, 0 }, { -1, 34 } },
			{ { -134217675, -134217682 }, { 161, 0 }, { -1, 34 } },
			{ { -134217674, -134217682 }, { 162, 0 }, { -1, 34 } },
			{ { -134217673, -134217682 }, { 168, 0 }, { -1, 34 } },
			{ { -134211503, -134217697 }, { 163, 0 }, { -1, 34 } },
			{ { -134217672, -133431266 }, { 110, 0 }, { -1, 111 } },
			{ { -134217716, -1 }, { 92, 0 }, { -1, -1 }, { 11, 38 } },
			{ { -134217715, -1 }, { 92, 0 }, { -1, -1 }, { 11, 38 } },
			{ { -134217714, -1 }, { 92, 0 }, { -1, -1 }, { 11, 38 } },
			{ { -134217561, -1 }, { 229, 0 }, { -1, -1 }, { 11, 38 } },
			{ { -134217669, -133431266 }, { 180, 0 }, { -1, 34 } },
			{ { -134211511, -134211463 }, { 95, 0 }, { -1, 34 } },
			{ { -671082422, -134211463 }, { 125, 0 }, { -1, 34 } },
			{ { -134211509, -134211463 }, { 125, 0 }, { -1, 34 } },
			{ { -134211506, -134211463 }, { 97, 0 }, { -1, 34 } },
			{ { -134211504, -134211507 }, { 90, 0 }, { -1, 34 } },
			{ { -134211508, -134211505 }, { 11, 0 }, { -1, 34 }, { 114, 32 }, { 116, 95 } },
			{ { -134211505, -1 }, { 17, 0 }, { -1, -1 }, { 16, 33 }, { 15, 34 } },
			{ { -134211475, -134211507 }, { 116, 0 }, { -1, 34 }, { 145, 94 }, { 142, -1 }, { 143, -1 }, { 144, -1 }, { 146, -1 }, { 147, -1 }, { 181, 48 } },
			{ { -134211476, 511576065 }, { 134, 0 }, { -1, 13 }, { 16, 36 }, { 15, 35 } },
			{ { -134211483, -134211507 }, { 152, 0 }, { -1, 34 } },
			{ { -402646920, -134217697 }, { 119, 0 }, { -1, 34 } },
		};
	}
	
	/**
	 * Rebuilds all layout state for GameState.state. It resets the cursor, scroll and grid fields,
	 * copies the matching screenLayouts entry into the title, back, column and softkey fields,
	 * builds the items, applies per-state edits, sizes the background, positions the items and
	 * selects the first selectable one. The edit helpers (addItem, insertItem, removeItem,
	 * findItem) all act on items, so they must run after the items are built.
	 */
	private static final void initLayout()
	{
		itemGap = Screen.height >> 3;
		cellSize = Draw.getHeight(Draw.IMG_BG_TILE);
		// Centres the menu bar: on a 240-wide screen, an 80-wide bar gives centerX 120 and
		// menuBarX 80.
		menuBarX = (centerX = Screen.width >> 1) - (Draw.getWidth(Draw.IMG_MENU_BAR) >> 1);
		

		if (GameCanvas.smallScreen)
			topMargin = Draw.getHeight(Draw.IMG_HEART_ICON) + 3;
		else
			topMargin = Screen.height >> 4;
		// Clears the previous screen's items, focus and text, so a state without a table entry
		// starts empty.
		items = null;
		deselectButtons();
		text = null;
		scrollTarget = topMargin;
		cursorRow = 0;
		maxRow = 0;
		cursorCol = 0;
		pageIndex = 0;
		maxCol = 1;
		textX = centerX;
		// A value of -1 means not yet sized. The slot grid case sets both fields; otherwise they
		// are computed from the item stack below.
		gridRows = -1;
		contentHeight = -1;
		// The default covers the full width plus one cell; for example, 240 / 32 + 1 gives 8
		// cells.
		gridCols = (Screen.width / cellSize) + 1;
		gridWidth = Screen.width;
		gridLeft = 0;
		leftSoftkeyTextId = -1;
		rightSoftkeyTextId = -1;
		scrollStep = Screen.height >> 5;
		textLineHeight = Text.lineHeight();
		
		// Items stack downward starting one text line from the top.
		int itemY = textLineHeight;
		for (int i = 0; i < screenLayouts.length; i++)
		{
			if (screenLayouts[i][0][0] == GameState.state)
			{
				textId = screenLayouts[i][1][0];
				backState = screenLayouts[i][0][1];
				maxCol = screenLayouts[i][1][1];
				leftSoftkeyTextId = screenLayouts[i][2][0];
				rightSoftkeyTextId = screenLayouts[i][2][1];

				// Elements after the first three are items; an entry of only three elements leaves
				// items null.
				if (screenLayouts[i].length - 3 > 0)
				{
					items = new MenuItem[screenLayouts[i].length - 3];

					for (int j = 3; j < screenLayouts[i].length; j++)
					{
						int itemIdx = j - 3;
						
						int itemTextId = screenLayouts[i][j][0];
						
						// In state -33552379, items with a third value become InventorySlot when
						// Screen.sizeClass is non-zero; otherwise they are plain MenuItem objects
						// and the third value is not used.
						if ((Screen.sizeClass != 0) && (screenLayouts[i][0][0] == -33552379) && (screenLayouts[i][j].length > 2))
							items[itemIdx] = new InventorySlot(itemTextId, screenLayouts[i][j][1], screenLayouts[i][j][2]);
						else if (screenLayouts[i][0][0] == -133431255)
						{
							if (buttons == null)
							{
								buttons = new Button2[4];

								buttons[0] = new Button2(113, 117);
								buttons[1] = new Button2(114, 118);
								buttons[2] = new Button2(Text.get(221), 119);
								buttons[3] = new Button2(115, 121);
							}
							// Relabels the button even when the buttons already exist, so it shows
							// the current Text.get(221) value.
							buttons[2].setText(Text.get(221));

							items[itemIdx] = new ValueSelector(itemTextId, screenLayouts[i][j][1], itemIdx);
						}
						else
							items[itemIdx] = new MenuItem(itemTextId, screenLayouts[i][j][1]);
					}
				}

				// Only the first entry whose state matches is used.
				break;
			}
		}

		// Per-state edits to the table layout. They run after the items are built, so findItem and
		// removeItem see the table's items.
		switch (GameState.state)
		{
		case -402653178:
			// With no level, or when the human side did not win, the item uses text 5; otherwise
			// it uses text 4 and is followed by a second item with text 138.
			if (GameState.level == null || GameState.level.map.winner != GameState.level.map.humanSide)
			{
				addItem(0, 5, -1);
				break;
			}
			
			addItem(0, 4, -1);
			addItem(1, 138, -1);
			
			break;
			
		case -402653174:
			// Fills the first placeholder of text 83 with GameState.values[6].
			text = Text.format(Text.get(83), new StringBuffer().append("").append(GameState.values[6]).toString(), null, null);
			break;

		case -402653173:
		case -134217686:
			// These states use LicenseManager.entries as their items, so the selection and
			// alignment reset here change that shared array.
			items = LicenseManager.entries;
			
			for (int idx = 0; idx < items.length; idx++)
			{
				items[idx].setSelected(false);
				items[idx].align = 2;
			}
			break;
			
		case -402653168:
			// The version line depends on GameState.values[10]. Value 1 gives a Russian label and
			// values 0, 2, 3 and 4 an English one; any other value leaves text null, so textId is
			// drawn instead.
			switch (GameState.values[10])
			{
				case 0:
					text = new StringBuffer().append("Game version: ").append(Midlet.Version).toString();
				break;

				case 1:
					text = new StringBuffer().append("Версия игры: ").append(Midlet.Version).toString();
				break;

				case 2:
					text = new StringBuffer().append("Game version: ").append(Midlet.Version).toString();
				break;

				case 3:
					text = new StringBuffer().append("Game version: ").append(Midlet.Version).toString();
				break;

				case 4:
					text = new StringBuffer().append("Game version: ").append(Midlet.Version).toString();
				break;
			}
			break;

		case -402653155:
			{
				// Lists five language names as items that all share action 100; the selectedIndex
				// set here is replaced by firstSelectableItem() at the end of initLayout.
				text = "Select language:";
				String[] languageNames = { "English", "Russian", "German", "France", "Spain" };
				items = new MenuItem[5];
				
				for (int idx = 0; idx < 5; idx++)
					items[idx] = new MenuItem(languageNames[idx], 100);

				selectedIndex = 0;
				break;
			}

		case -402651129:
			// Only when a level exists: adds a win or loss line at index 0, then inserts the local
			// player's score at index 1.
			if (GameState.level != null)
			{
				if (GameState.level.map.winner == GameState.level.map.humanSide)
					addItem(0, 4, -1);
				else
					addItem(0, 5, -1);
				
				String scoreText = Text.format(Text.get(141), Integer.toString(((GameState.getLocalPlayer()).score)), null, null);
				insertItem(1, 0, scoreText, -1);
				selectedIndex = nextSelectable();
				
			}
			break;
			
		case -402646920:
			// A message from HttpClient takes precedence over its error code; both are then
			// cleared, so the next visit to this state starts without them.
			if (HttpClient.errorMessage != null)
				text = HttpClient.errorMessage;
			else if (HttpClient.errorCode >= 0)
				textId = HttpClient.errorCode;
			
			HttpClient.errorMessage = null;
			HttpClient.errorCode = -1;
			break;
			
		case -134217716:
		case -134217715:
		case -134217714:
			// State -133431266 inserts an extra top item while GameState.values[5] is 0 or more;
			// setting it to -1 here stops that.
			GameState.values[5] = -1;
			break;

		case -134217696:
			// The item with action 11 gets text 128 followed by one of texts 129 to 133, chosen by
			// GameState.values[10]; text 130 is used for any other value.
			switch (GameState.values[10])
			{
				case 0:
					findItem(11).setText(new StringBuffer().append(Text.get(128)).append(Text.get(130)).toString());
				break;
				case 1:
					findItem(11).setText(new StringBuffer().append(Text.get(128)).append(Text.get(129)).toString());
				break;
				case 2:
					findItem(11).setText(new StringBuffer().append(Text.get(128)).append(Text.get(131)).toString());
				break;
				case 3:
					findItem(11).setText(new StringBuffer().append(Text.get(128)).append(Text.get(132)).toString());
				break;
				case 4:
					findItem(11).setText(new StringBuffer().append(Text.get(128)).append(Text.get(133)).toString());
				break;
				default: // 130
					findItem(11).setText(new StringBuffer().append(Text.get(128)).append(Text.get(130)).toString());
			}
			
			// The item with action 12 takes its text from GameState.values[9]: 3 gives 70 and -1
			// gives 69. Any other value keeps the table's 69.
			switch (GameState.values[9])
			{
				case 3:
					findItem(12).textId = 70;
					break;
					
				case 2:
					findItem(12).textId = 71;
					break;
					
				case 1:
					findItem(12).textId = 72;
					break;

				case 0:
					findItem(12).textId = 73;
					break;
					
				case -1:
					findItem(12).textId = 69;
					break;
			}
			
			// The item with action 15 switches between texts 218 and 217 by GameState.values[27];
			// other values keep the table's 217.
			switch (GameState.values[27])
			{
				case 0:
					findItem(15).textId = 218;
				break;
				
				case 1:
					findItem(15).textId = 217;
				break;
			}
			break;	
		
		case -134217685:
			// Fills text 84 with titleText, pendingText and one of two LicenseManager.entryParts:
			// index 7 when MenuItem.selectedTab is 1, otherwise index 8.
			text = Text.format(Text.get(84), titleText, pendingText, LicenseManager.entryParts[MenuItem.selectedTab == 1 ? 7 : 8]);
		break;
			
		case -134217668:
			// This state has no screenLayouts entry, so pendingText is all it shows.
			text = pendingText;
		break;

		case -134217561:
			GameState.values[5] = -1;
			break;

		case -134211508:
			// Text 109, a newline, then HttpClient.accountText.
			text = new StringBuffer().append(Text.get(109)).append("\n").append(HttpClient.accountText).toString();
			break;

		case -134211475:
			// Each profile item is found by its table text id and given that text followed by the
			// matching HttpClient value.
			findItemByTextId(145).setText(new StringBuffer().append(Text.get(145)).append(HttpClient.profileName).toString());
			findItemByTextId(142).setText(new StringBuffer().append(Text.get(142)).append(HttpClient.profileRank).toString());
			findItemByTextId(143).setText(new StringBuffer().append(Text.get(143)).append(HttpClient.profileStatus).toString());
			findItemByTextId(144).setText(new StringBuffer().append(Text.get(144)).append(Integer.toString(HttpClient.wins)).toString());
			findItemByTextId(146).setText(new StringBuffer().append(Text.get(146)).append(Integer.toString(HttpClient.losses)).toString());
			findItemByTextId(147).setText(new StringBuffer().append(Text.get(147)).append(Integer.toString(HttpClient.place)).toString());
			break;
			
		case -133431266:
			// removeItem does nothing when no item has action 91.
			if ((GameState.values[15] == GameState.values[11]) || !GameMidlet.isTrial())
				removeItem(91);

			if (pendingAction)
			{
				removeItem(4);
			}
			
			// Puts an item with text 30 and action 0 at the top; insertItem also raises maxRow.
			if (GameState.values[5] >= 0)
				insertItem(0, 30, null, 0);
			
			break;

		case -32765948:
			// The slot grid is fixed at 4 by 3 cells and centred; with 32-pixel cells this gives
			// gridWidth 128 and contentHeight 96. Setting gridRows here skips the item stacking
			// below.
			gridCols = 4;
			gridRows = 3;
			gridWidth = gridCols * cellSize;
			contentHeight = gridRows * cellSize;
			gridLeft = centerX - (gridWidth >> 1);
			break;
		}
		
		// Other states size the background to the widest text plus a margin: a widest width of 100
		// with 32-pixel cells gives 100 / 32 + 2 = 5 columns, 160 pixels wide.
		if (GameState.state != -32765948)
		{
			int textWidth = 0;

			if (text != null)
				textWidth = Text.stringWidth(text);
			else if (textId >= 0)
				textWidth = Text.textWidth(textId);
				
			if (items != null)
			{
				for (int i = 0; i < items.length; i++)
				{
					int itemTextWidth = 0;
					
					if (items[i].getText() != null)
						itemTextWidth = Text.stringWidth(items[i].getText());
					else if (items[i].textId >= 0)
						itemTextWidth = Text.textWidth(items[i].textId);
				
					if (itemTextWidth > textWidth)
						textWidth = itemTextWidth;
				}
			}
			
			// With no title or item text at all, the background is one cell wide.
			if (textWidth > 0)
			{
				gridCols = (textWidth / cellSize) + 2;
				gridWidth = gridCols * cellSize;
			}
			else
			{
				gridCols = 1;
				gridWidth = 1 * cellSize;
			}
			
			gridLeft = centerX - (gridWidth >> 1);
		}
		
		// gridRows is still negative only when the item stack needs to be laid out.
		if (gridRows < 0)
		{
			if (GameState.state == -33552379)
				itemGap = 50;
			
			// The title height plus one gap comes before the first item.
			if (text != null)
			{
				itemY += Text.stringHeight(text) + itemGap;
			}
			else if (textId >= 0)
				itemY += Text.textHeight(textId) + itemGap;
				
			if (items != null)
			{
				for (int i = 0; i < items.length; i++)
				{
					if (items[i] != null)
					{
						items[i].align = 2;
						items[i].setPosition(centerX, itemY);
						// Each item advances the stack by the gap plus its height beyond one line;
						// a gap of 30, an item height of 40 and a line height of 20 add 50.
						itemY += itemGap + items[i].height - Text.lineHeight();
					}
				}
			}
			
			// A non-zero maxRow left by insertItem or removeItem is kept. Otherwise maxRow becomes
			// the number of selectable items minus one, and never less than 0.
			if (maxRow == 0)
			{
				int limit = 0;
				
				if (items != null)
				{
					limit = countSelectableItems() - 1;
					
					if (limit < 0)
						limit = 0;
				}
				
				maxRow = limit;
			}
				
			// Rounds the height up to whole cells: itemY 200 with 32-pixel cells gives 7 rows and
			// contentHeight 224.
			contentHeight = itemY;
			gridRows = (itemY / cellSize) + 1;
			contentHeight = gridRows * cellSize;
		}
		
		// Starts drawing 20 pixels above the final position; update() then moves scrollY to
		// scrollTarget, in steps or at once depending on the state.
		scrollY = -20;
		// firstSelectableItem() gives 0 when items is null or nothing is selectable, so index 0
		// then gets the highlight.
		selectedIndex = firstSelectableItem();
		
		if ((items != null) && (items[selectedIndex] != null))
			items[selectedIndex].setSelected(true);
		else
			selectedIndex = 0;
	}
	
	/**
	 * Inserts an item built from a text id with no literal string.
	 */
	private static void addItem(int position, int itemTextId, int actionId)
	{
		insertItem(position, itemTextId, null, actionId);
	}
	
	/**
	 * Copies items into an array one element longer, with the new entry at position and later
	 * entries shifted right; inserting at 1 into [A, B] gives [A, new, B]. items must be non-null
	 * and position between 0 and the old length. maxRow grows by one and the selection resets to
	 * 0.
	 */
	private static final void insertItem(int position, int itemTextId, String itemText, int actionId)
	{
		MenuItem[] oldItems = items;
		items = new MenuItem[oldItems.length + 1];
		
		for (int i = 0; i < oldItems.length + 1; i++)
		{
			if (i == position)
			{
				if (itemText == null)
					items[i] = new MenuItem(itemTextId, actionId);
				else
					items[i] = new MenuItem(itemText, actionId);
			}
			else if (i < position)
				items[i] = oldItems[i];
			else
				items[i] = oldItems[i - 1];
		}
		
		maxRow++;
		selectedIndex = 0;
	}
	
	/**
	 * Removes the first item whose action matches, shifting later items left, so [A, B, C] without
	 * B becomes [A, C]. Nothing happens when items is null or empty or has no match; otherwise
	 * maxRow shrinks by one and the selection resets to 0.
	 */
	private static void removeItem(int actionId)
	{
		if (items == null)
			return;
		
		if (items.length <= 0)
			return;
			
		int itemIndex = -1;
		
		for (int idx = 0; idx < items.length; idx++)
		{
			if (items[idx].actionId == actionId)
			{
				itemIndex = idx;
				break;
			}
		}
		
		if (itemIndex < 0)
			return;
	
		MenuItem[] oldItems = items;
		items = new MenuItem[oldItems.length - 1];

		for (int idx = 0; idx < oldItems.length - 1; idx++)
		{
			if (idx < itemIndex)
				items[idx] = oldItems[idx];
			else if (idx != oldItems.length)
				items[idx] = oldItems[idx + 1];
		}

		maxRow--;
		selectedIndex = 0;
	}
	
	/**
	 * Linear search for the first item with this action, or null; the per-state edits in
	 * initLayout use the result directly, so their table entries must contain those actions.
	 */
	public static MenuItem findItem(int actionId)
	{
		if (items == null)
			return null;

		if (items.length <= 0)
			return null;
			
		int itemIndex = -1;
		
		for (int idx = 0; idx < items.length; idx++)
		{
			if (items[idx].actionId == actionId)
			{
				itemIndex = idx;
				break;
			}
		}

		if (itemIndex < 0)
			return null;

		return items[itemIndex];
	}

	/**
	 * Same search as findItem, but matches textId; it finds items by the text id they were built
	 * with from the table.
	 */
	public static MenuItem findItemByTextId(int itemTextId)
	{
		if (items == null)
			return null;

		if (items.length <= 0)
			return null;
			
		int itemIndex = -1;
		
		for (int idx = 0; idx < items.length; idx++)
		{
			if (items[idx].textId == itemTextId)
			{
				itemIndex = idx;
				break;
			}
		}

		if (itemIndex < 0)
			return null;

		return items[itemIndex];
	}

	/**
	 * In state -134217697 the camera points at one of three fixed spots chosen by selectedIndex:
	 * the origin for 0, (220, 220) for 1, and (0, 500) for anything else.
	 */
	public static final void onTick()
	{
		if (GameState.state == -134217697)
		{
			if (selectedIndex == 0)
				Camera.lookAt(0, 0, false);
			else if (selectedIndex == 1)
				Camera.lookAt(200 + 20, 200 + 20, false);
			else
				Camera.lookAt(0, 500, false);
		}
	}
	
	/**
	 * Turns a key code into navigation or an action for the current screen; each direction and
	 * fire accepts two codes, such as 2 or 12 for up. State -133431255 navigates a grid of
	 * ValueSelector cells with the buttons below it; other screens step through items, and screens
	 * without items move cursorRow and cursorCol.
	 */
	public static final void handleKey(int keyCode)
	{
		// Ignores keys until update() has laid out this state.
		if (GameState.state != currentState)
			return;
		
		// random interruption in the trial version
		if ((GameState.level != null) && (GameState.mode == 0) && (Stage.level == 99) && (GameMap.mapId == 99) && GameMidlet.isTrial()
			&& (GameState.periodIndex == 1) && (LicenseManager.randomRange(0, 10) == 0) && (GameState.values[14] != GameState.values[18]))
		{
			// Switches state and drops the key press.
			GameState.state = -134217715;
			return;
		}

		switch (keyCode)
		{
			// up
			case 2:
			case 12:
				if (GameState.state == -133431255)
				{
					// When a button has focus, up returns focus to the first cell of the current
					// page.
					if (anyButtonActive())
					{
						deselectButtons();
						selectedIndex = ValueSelector.cellsPerPage() * pageIndex;
						items[selectedIndex].setSelected(true);
						break;
					}

					if (items != null)
					{
						// Up moves back one row of cells; the selection stays when the target is
						// before the first cell or off screen.
						int nextSelected = selectedIndex - ValueSelector.columnCount();

						if (nextSelected < 0 || nextSelected >= items.length || selectedIndex == nextSelected || !items[nextSelected].isOnScreen())
							break;

						items[selectedIndex].setSelected(false);
						selectedIndex = nextSelected;
						items[selectedIndex].setSelected(true);
						break;
					}
					
					break;
				}
				else
				{
					if (items != null)
					{
						// previousSelectable() returns selectedIndex - 1 when that is 0 or more,
						// and otherwise wraps to the last index.
						int nextSelected = previousSelectable();

						// A visible previous item takes the selection. If it is the same item, the
						// view scrolls up one gap while scrollTarget is negative.
						if (items[nextSelected] != null && items[nextSelected].isOnScreen())
						{
							if (selectedIndex != nextSelected)
							{
								items[selectedIndex].setSelected(false);
								selectedIndex = nextSelected;
								items[selectedIndex].setSelected(true);
								break;
							}
							else if (scrollTarget < 0)
								scrollTarget += itemGap;
						}
						else if (nextSelected != items.length - 1)
						{
							if (scrollTarget < 0)
								scrollTarget += itemGap;
						}
						else
						{
							// After wrapping to the last item, the view scrolls gap by gap until
							// that item is on screen, and only then is it selected.
							while (!items[nextSelected].isOnScreen())
								scrollY = scrollTarget -= itemGap;

							if (selectedIndex != nextSelected)
							{
								items[selectedIndex].setSelected(false);
								selectedIndex = nextSelected;
								items[selectedIndex].setSelected(true);
							}
						}

						break;
					}
				}

				// Screens without items move cursorRow, stopping at 0.
				if (--cursorRow < 0)
					cursorRow = 0;
				
				if (scrollTarget < 0)
					scrollTarget += itemGap;
				break;
			
			// left
			case 4:
			case 15:
				if (GameState.state == -133431255)
				{
					// In the cell grid, left moves focus from button 1 to button 0; otherwise it
					// selects the previous visible cell.
					if (buttons[1].isSelected())
					{
						buttons[1].setSelected(false);
						buttonIndex = 0;
						buttons[buttonIndex].setSelected(true);
						break;
					}
					else
					{
						if (items != null)
						{
							int nextSelected = previousSelectable();

							if (items[nextSelected] != null && items[nextSelected].isOnScreen())
							{
								if (selectedIndex != nextSelected)
								{
									items[selectedIndex].setSelected(false);
									selectedIndex = nextSelected;
									items[selectedIndex].setSelected(true);
								}
							}
						}
					}
				}

				// cursorCol wraps around: with maxCol 3, left from column 0 gives 3.
				if (--cursorCol < 0)
				{
					cursorCol = maxCol;
					break;
				}
				break;
			
			// right
			case 6:
			case 13:
				if (GameState.state == -133431255)
				{
					// In the cell grid, right moves focus from button 0 to button 1; otherwise it
					// selects the next visible cell.
					if (buttons[0].isSelected())
					{
						buttons[0].setSelected(false);
						buttonIndex = 1;
						buttons[buttonIndex].setSelected(true);
						break;
					}
					else
					{
						if (items != null)
						{
							int nextSelected = nextSelectable();

							if (items[nextSelected] != null && items[nextSelected].isOnScreen())
							{
								if (selectedIndex != nextSelected)
								{
									items[selectedIndex].setSelected(false);
									selectedIndex = nextSelected;
									items[selectedIndex].setSelected(true);
								}
							}
						}
					}
				}
				
				// Right from maxCol wraps around to column 0.
				if (++cursorCol > maxCol)
				{
					cursorCol = 0;
					break;
				}
				break;
			
			// down
			case 8:
			case 14:
				if (GameState.state == -133431255)
				{
					if (items != null)
					{
						// Down from the last row of cells, or from above an off-screen cell, moves
						// focus to button 0.
						boolean lastRow = (selectedIndex + ValueSelector.columnCount() >= items.length) || !items[selectedIndex + ValueSelector.columnCount()].isOnScreen();
						
						if (lastRow)
						{
							deselectButtons();
							buttonIndex = 0;
							buttons[buttonIndex].setSelected(true);
							break;
						}
						
						int nextSelected = selectedIndex + ValueSelector.columnCount();

						if (nextSelected < 0 || nextSelected >= items.length || selectedIndex == nextSelected || !items[nextSelected].isOnScreen())
							break;

						items[selectedIndex].setSelected(false);
						selectedIndex = nextSelected;
						items[selectedIndex].setSelected(true);
						break;
					}
					
					break;
				}
				else
				{
					if (items != null)
					{
						// nextSelectable() skips items with action -1 and gives 0 after the last
						// item.
						int nextSelected = nextSelectable();

						if (items[nextSelected] != null && items[nextSelected].isOnScreen())
						{
							if (selectedIndex != nextSelected)
							{
								items[selectedIndex].setSelected(false);
								selectedIndex = nextSelected;
								items[selectedIndex].setSelected(true);
								break;
							}
							else if ((scrollTarget + contentHeight) >= Screen.height)
								scrollTarget -= itemGap;
						}
						else if (nextSelected != 0)
						{
							scrollTarget -= itemGap;
						}
						else
						{
							// After wrapping to item 0, the view scrolls back up until that item
							// is visible.
							while (!items[nextSelected].isOnScreen())
								scrollY = scrollTarget += itemGap;

							if (selectedIndex != nextSelected)
							{
								items[selectedIndex].setSelected(false);
								selectedIndex = nextSelected;
								items[selectedIndex].setSelected(true);
							}
						}

						break;
					}
				}
				
				// Keeps cursorRow within 0..maxRow and scrolls only while content still extends
				// below the screen.
				if (++cursorRow > maxRow)
					cursorRow = maxRow;
				
				if ((scrollTarget + contentHeight) >= Screen.height)
					scrollTarget -= itemGap;
				
				break;
			
			// fire
			case 5:
			case 16:
				// A focused button receives the fire key before the items do; the slot grid state
				// does not use this path.
				if ((GameState.state != -32765948) && (buttons != null) && (buttonIndex >= 0) && (buttonIndex < buttons.length))
				{
					buttons[buttonIndex].press();
					return;
				}
				
				if (items != null)
				{
					items[selectedIndex].execute();
					break;
				}

				// Slot numbers are col + row * 4, and each slot's price is divided by
				// GameState.values[24] + 1, so a price of 300 with values[24] at 2 costs 100. With
				// enough resources, Cursor.setState gets 10 to 14 by slot and the state becomes
				// 510658562; otherwise nothing changes.
				if (GameState.state == -32765948)
				{
					// Clears the TextEntry message that update() fills with the slot hint.
					TextEntry.reset();
					int money = GameState.getLocalPlayer().getResources();
					
					switch (cursorCol + (cursorRow * 4))
					{
					case 0: 
							if (money >= (GameConfig.pathUnitPrice / (GameState.values[24] + 1)))
							{
								Cursor.setState((byte) 10);
								GameState.state = 510658562;
							}
							
							return;
					
					case 1: 
							if (money >= (GameConfig.chaseEnemyPrice / (GameState.values[24] + 1)))
							{
								Cursor.setState((byte) 11);
								GameState.state = 510658562;
							}
							
							return;

					case 2: 
							if (money >= (GameConfig.wanderEnemyPrice / (GameState.values[24] + 1)))
							{
								Cursor.setState((byte) 12);
								GameState.state = 510658562;
							}
							
							return;
					
					case 3: 
							if (money >= (GameConfig.cannonPrice / (GameState.values[24] + 1)))
							{
								Cursor.setState((byte) 13);
								GameState.state = 510658562;
							}
							
							return;
					
					case 4: 
							if (money >= (GameConfig.turretPrice / (GameState.values[24] + 1)))
							{
								Cursor.setState((byte) 14);
								GameState.state = 510658562;
							}
							
							return;
					}
				}
				break;
					
			case 17:
				// In the cell grid, the left softkey presses button 2.
				if (GameState.state == -133431255)
				{
					buttonIndex = 2;
					buttons[buttonIndex].press();
					return;
				}
				
				// Elsewhere only the softkey label 165 has an action, which moves to state
				// -134217681.
				switch (leftSoftkeyTextId)
				{
				case 165:
					GameState.state = -134217681;
					
					break;
				}
				break;

			// back to the parent screen
			case 18:
				// When the table gives -1, getBackState() returns the current state, so this key
				// then leaves the screen as it is.
				GameState.state = getBackState();
				TextEntry.reset();
				break;

			case 35:
				// Moves to the next page of ValueSelector cells.
				nextPage();
				break;
		}
	}
	
	/**
	 * Lays the screen out again when the state or screen width changes, refreshes item texts when
	 * asked, keeps the slot hint in step with the cursor, moves the scroll and advances the
	 * background frame. It must run before paint and input can act on a new state, because
	 * currentState is set only here.
	 */
	public static final void update()
	{
		if ((GameState.state != currentState) || (centerX != (Screen.width >> 1)))
		{
			// The tap rectangles depend on the old layout, so they are dropped before rebuilding.
			gridCells = null;
			initLayout();
			currentState = GameState.state;
		}
		
		if (refreshPending && (GameState.state == -33552379))
		{
			refreshPending = false;
			
			if (items != null)
			{
				for (int idx = 0; idx < items.length; idx++)
				{
					// Empty slots and unselectable items (action -1) are skipped.
					if ((items[idx] == null) || (items[idx].actionId == -1))
						continue;
				
					items[idx].updateStatusText();
					items[idx].updateRewardText();
				}
			}
		}
		
		if (GameState.state == -32765948)
		{
			if (!GameCanvas.smallScreen)
			{
				// Slot index in the 4-column grid, so column 0 on row 1 gives slot 4; slots 0 to 4
				// map to hint texts 40 to 44.
				int slotIndex = cursorCol + (cursorRow << 2);
				int hintId = -1;

				switch (slotIndex)
				{
				case 0: hintId = 40; break;
				case 1: hintId = 41; break;
				case 2: hintId = 42; break;
				case 3: hintId = 43; break;
				case 4: hintId = 44; break;
				}
				
				if (hintId >= 0)
				{
					// Only a change of slot restarts the hint, so an unchanged message is not
					// reset on every update.
					if (lastHintId != hintId)
					{
						lastHintId = hintId;
						TextEntry.reset();
						TextEntry.appendTextId(hintId);
						TextEntry.show(4, 10000, false);
					}
				}
				else
					TextEntry.reset();
			}
		}
		
		switch (GameState.state)
		{
		case -133431266:
			Camera.lookAt(0, 0, false);
			break;
			
		case -33552379:
			// Lays out state -33552379 again whenever Cursor.targetIndex changes.
			if (lastTargetIndex != Cursor.targetIndex)
			{
				initLayout();
				lastTargetIndex = Cursor.targetIndex;
			}
			
			break;
		}
		
		// The slot grid and state -33552379 jump straight to scrollTarget and set maxRow to 1 and
		// 2 respectively; returning here skips the background frame step for that call.
		if (scrollY != scrollTarget)
		{
			if (GameState.state == -32765948)
			{
				maxRow = 1;
				scrollY = scrollTarget;
				return;
			}
			else if (GameState.state == -33552379)
			{
				maxRow = 2;
				scrollY = scrollTarget;
				return;
			}
		}

		if (scrollY != scrollTarget)
		{
			// Other states move by scrollStep and snap once they are closer than one step: a step
			// of 10 from 0 toward 25 gives 10, 20, 25.
			if (scrollStep > LicenseManager.abs(scrollY - scrollTarget))
				scrollY = scrollTarget;
			else
			{
				if (scrollY < scrollTarget)
					scrollY += scrollStep;

				if (scrollY > scrollTarget)
					scrollY -= scrollStep;
			}
		}

		// The background frame counts down and then wraps; a 4-frame tile runs 3, 2, 1, 0, 3.
		if (bgTileFrame > 0)
		{
			bgTileFrame--;

			return;
		}

		bgTileFrame = Draw.getFrameCount(Draw.IMG_BG_TILE) - 1;
	}
		
	
	/**
	 * Sets state 0 before asking the midlet to quit.
	 */
	public static final void exitGame()
	{
		GameState.state = 0;
		Midlet.inst.quit();
	}
	
	/**
	 * In MIDP, platformRequest returns true when the MIDlet must exit before the request is
	 * handled, so the game exits in that case, or always in quietMode. An exception from the
	 * request skips the exit.
	 */
	public static final void launchUrl(String url, boolean quietMode)
	{
		try
		{
			boolean platformOpened = Midlet.inst.platformRequest(url);

			if (platformOpened || quietMode)
			{
				try
				{
					exitGame(); 
				}
				catch (Exception exception)
				{
					exception.printStackTrace();
				}
			}
		}
		catch (Exception exception2)
		{
		}
	}
	
	/**
	 * Draws in layers: the menu bar and screen effects, the target for state -33552379, the tiled
	 * background with border and title (except in the cell grid), the items or the current page of
	 * cells with its buttons, per-state overlays, and finally the softkeys.
	 */
	public static final void paint(Graphics g)
	{
		// Draws nothing until update() has laid out this state.
		if (GameState.state != currentState)
			return;
		
		// The menu bar and effects appear only in main-menu mode at detail levels above 1.
		if ((GameState.mode == GameState.HC_MODE_MAIN_MENU) && (Screen.detail > 1))
		{
			if (GameState.level != null)
				Draw.drawScreenEffects(g, GameState.level.map.clipRect, 24);
			
			Draw.drawSprite(g, Draw.IMG_MENU_BAR, 0, menuBarX, 0);
		}
		
		if (GameState.state == -33552379)
			Cursor.renderTarget(g);
		
		if (GameState.state != -133431255)
		{
			if (GameState.level != null)
			{
				// Background tiles follow scrollY, so the panel scrolls with the items; they are
				// drawn only while a level exists.
				for (int y = 0; y < gridRows; y++)
				{
					for (int x = 0; x < gridCols; x++)
					{
						int drawX, drawY;

						drawX = gridLeft + (x * cellSize);
						drawY = scrollY + (y * cellSize);
						Draw.drawSprite(g, Draw.IMG_BG_TILE, bgTileFrame, drawX, drawY);
					}
				}

				// Border frames are placed by position: 0, 2, 5 and 7 at the four corners, 1 and 6
				// along the top and bottom rows, and 3 and 4 down the left and right columns.
				if (Screen.detail >= 2)
				{
					int borderSize = Draw.getWidth(Draw.IMG_BORDER);
					int x = gridLeft + borderSize * (gridCols - 1);
					int y = scrollY;
					int startX = gridLeft;
					int startY = scrollY + borderSize;
					
					for (int i = 1; i < gridRows - 1; i++)
					{
						Draw.drawSprite(g, Draw.IMG_BORDER, 3, startX, startY);
						Draw.drawSprite(g, Draw.IMG_BORDER, 4, x, startY);
						startY += borderSize;
					}
					
					startX = gridLeft + borderSize;
					startY = scrollY + borderSize * (gridRows - 1);

					for (int i = 1; i < gridCols - 1; i++)
					{
						Draw.drawSprite(g, Draw.IMG_BORDER, 1, startX, y);
						Draw.drawSprite(g, Draw.IMG_BORDER, 6, startX, startY);
						startX += borderSize;
					}

					Draw.drawSprite(g, Draw.IMG_BORDER, 0, gridLeft, y);
					Draw.drawSprite(g, Draw.IMG_BORDER, 2, x, y);
					Draw.drawSprite(g, Draw.IMG_BORDER, 5, gridLeft, startY);
					Draw.drawSprite(g, Draw.IMG_BORDER, 7, x, startY);
				}
			}

			// A literal text takes precedence over textId.
			if (text == null)
			{
				if (textId >= 0)
					Text.drawText(g, textId, textX, scrollY + textLineHeight, 2, 2);
			}
			else
				Text.drawString(g, text, textX, scrollY + textLineHeight, 2, 2);
		}

		if (GameState.state == -133431255)
		{
			
			int step = ValueSelector.cellsPerPage();
			int start, end;
			
			// Draws only the current page: with 14 items and 6 per page, page 2 draws items 12 and
			// 13.
			start = pageIndex * step;
			if (items.length - start < step)
				end = start + items.length - start;
			else
				end = start + step;
			
			for (int i = start; i < end; i++)
				items[i].paint(g);

			if (buttons != null)
			{
				for (int i = 0; i < buttons.length; i++)
				{
					buttons[i].paint(g);
				}
			}
		}
		else if (items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				items[i].paint(g);
			}
		}
		
		
		switch (GameState.state)
		{
		case -133431255:
			{
				// Uses the same page range, limited to the item count, and centres the lock icon
				// in each cell that GameState.isLevelUnlocked rejects.
				int startIdx = pageIndex * ValueSelector.cellsPerPage();
				int endIdx = (pageIndex * ValueSelector.cellsPerPage()) + ValueSelector.cellsPerPage();
				
				if (endIdx > items.length)
					endIdx = items.length;

				// overlay on entries that are not unlocked
				for (int idx = startIdx; idx < endIdx; idx++)
				{
					if (!GameState.isLevelUnlocked(idx))
					{
						Draw.drawSprite(g, Draw.IMG_LOCK, 0, ((ValueSelector)items[idx]).getBounds().left + ((((ValueSelector)items[idx]).getBounds().width - Draw.getWidth(Draw.IMG_LOCK)) / 2), ((ValueSelector)items[idx]).getBounds().top + ((((ValueSelector)items[idx]).getBounds().height - Draw.getHeight(Draw.IMG_LOCK)) / 2));
					}
				}
			}
			break;

		case -32765948:
			{
				int cost = 0;
				int money = GameState.getLocalPlayer().getResources();
				
				// The cost of the slot under the cursor, computed as in handleKey; maxCol + 1 is 4
				// in this state's table entry. Highlight frame 2 marks an affordable slot and
				// frame 0 one that is not.
				switch (cursorCol + (cursorRow * (maxCol + 1)))
				{
				case 0: cost = GameConfig.pathUnitPrice / (GameState.values[24] + 1); break;
				case 1: cost = GameConfig.chaseEnemyPrice / (GameState.values[24] + 1); break;
				case 2: cost = GameConfig.wanderEnemyPrice / (GameState.values[24] + 1); break;
				case 3: cost = GameConfig.cannonPrice / (GameState.values[24] + 1); break;
				case 4: cost = GameConfig.turretPrice / (GameState.values[24] + 1); break;
				}
				
				int highlightColor = 2;
				
				if (cost > money)
					highlightColor = 0;
				
				int centerOffset = cellSize >> 1;
				Draw.drawAnchored(g, Draw.IMG_COLOR_FLAGS, highlightColor, gridLeft + (cellSize * cursorCol) + centerOffset, scrollY + (cellSize * cursorRow) + centerOffset);
				
				int firstCellX = gridLeft + (cellSize >> 1);
				int firstCellY = scrollY + (cellSize >> 1);
				
				// Base sprite 43 for local player id 0 and 42 otherwise, drawn 3 pixels below each
				// slot icon.
				int baseSpriteId = 42;
				
				if (GameState.getLocalPlayer().id == 0)
					baseSpriteId = 43;

				int col = 0;
				int row = 0;
				
				// Visits every cell up to maxCol and maxRow, but only slots 0 to 4 have an icon.
				for (col = 0; col <= maxCol; col++)
				{
					for (row = 0; row <= maxRow; row++)
					{
						int towerSpriteId = -1;
						
						switch ((row * (maxCol + 1)) + col)
						{
							case 0: towerSpriteId = 9; break;
							case 1: towerSpriteId = 10; break;
							case 2: towerSpriteId = 6; break;
							case 3: towerSpriteId = 11; break;
							case 4: towerSpriteId = 12; break;
						}
						
						if (towerSpriteId >= 0)
						{
							int iconX = firstCellX + (cellSize * col);
							int iconY = firstCellY + (cellSize * row);
							
							Draw.drawAnchored(g, baseSpriteId, 0, iconX, iconY + 3);
							Draw.drawAnchored(g, towerSpriteId, 0, iconX, iconY);
						}
						
					}
				}
				
				// The price line sits one cell below the last row: text 32, then the cost in
				// colour 2 when affordable or 0 when not.
				if (cost > 0)
				{
					int drawColor = 2;
					
					if (cost > money)
						drawColor = 0;

					int iconY = firstCellY + (cellSize * (maxRow + 1));
					
					Text.drawText(g, 32, firstCellX, iconY, 2, 0);
					Text.drawNumber(g, cost, firstCellX + Text.textWidth(32), iconY, drawColor, 0);
				}
			}
			
			break;
		}
		
		// An id of -1 means no softkey label.
		if (leftSoftkeyTextId >= 0)
			Draw.drawLeftSoftkey(g, leftSoftkeyTextId);
		
		if (rightSoftkeyTextId >= 0)
			Draw.drawRightSoftkey(g, rightSoftkeyTextId);
	}	
	
	/**
	 * Returns the table's back state, or the current state when the entry gave -1.
	 */
	public static final int getBackState()
	{
		if (backState != -1)
			return backState;
		
		return currentState;
	}
	
	/**
	 * Maps a pointer position to the same outcomes as the keys. A first tap on a button or item
	 * gives it focus; a second tap on the focused one presses or executes it.
	 */
	public static final void handlePointer(int pointerAction, int pointerX, int pointerY)
	{
		if (GameState.state != currentState)
			return;
		
		// Button taps are handled only in state -133431255.
		if ((buttons != null) && (GameState.state == -133431255))
		{
			for (int i = 0; i < buttons.length; i++)
			{
				if (buttons[i].contains(pointerX, pointerY))
				{
					if (buttonIndex == i)
					{
						if (GameState.state != -32765948)
							buttons[buttonIndex].press();
						return;
					}

					if (buttonIndex >= 0)
						buttons[buttonIndex].setSelected(false);
					buttonIndex = i;
					buttons[buttonIndex].setSelected(true);
				}
			}
		}
		
		if (items != null)
		{
			// In the cell grid, hit testing starts at the first cell of the current page.
			int firstIndex = 0;
			
			if (GameState.state == -133431255)
				firstIndex = pageIndex * ValueSelector.cellsPerPage();
			
			for (int idx = firstIndex; idx < items.length; idx++)
			{
				if (items[idx].hitTest(3, pointerX, pointerY))
				{
					// A tap on an item takes focus away from any button.
					if (buttonIndex >= 0)
					{
						buttons[buttonIndex].setSelected(false);
						buttonIndex = -1;
					}

					// A tap on the selected item executes it; a tap on any other item moves the
					// selection and cursorRow to that item.
					if ((selectedIndex == idx) && (items[selectedIndex].selected))
					{
						items[selectedIndex].execute();
						break;
					}

					items[selectedIndex].setSelected(false);
					selectedIndex = idx;
					cursorRow = idx;
					items[selectedIndex].setSelected(true);
					break;
				}
			}

			// When items exist, slot grid handling is skipped.
			return;
		}
		
		if (GameState.state == -32765948)
		{
			// Slot rectangles are built from the layout at the first tap: four cells on row 0 and
			// one on row 1, matching slot numbers col + row * 4.
			if (gridCells == null)
			{
				gridCells = new Rect[5];
				
				gridCells[0] = new Rect(gridLeft, scrollY, gridLeft + cellSize, scrollY + cellSize);
				gridCells[1] = new Rect(gridLeft + cellSize, scrollY, gridLeft + 2 * cellSize, scrollY + cellSize);
				gridCells[2] = new Rect(gridLeft + 2 * cellSize, scrollY, gridLeft + 3 * cellSize, scrollY + cellSize);
				gridCells[3] = new Rect(gridLeft + 3 * cellSize, scrollY, gridLeft + 4 * cellSize, scrollY + cellSize);
				gridCells[4] = new Rect(gridLeft, scrollY + cellSize, gridLeft + cellSize, scrollY + 2 * cellSize);
			}

			int slotIndex = cursorCol + (cursorRow << 2);
			
			// Tapping the slot under the cursor fires it through handleKey(16); tapping another
			// slot moves the cursor there, so slot 4 becomes column 0, row 1.
			for (int cell = 0; cell < 5; cell++)
			{
				if (gridCells[cell].containsXY(pointerX, pointerY))
				{
					if (slotIndex == cell)
						handleKey(16);
					else
					{
						cursorCol = cell % 4;
						cursorRow = cell / 4;
					}
				}
			}
		}
	}
	
	// Helpers
	private static final int countSelectableItems()
	{
		// Counts items whose action is not -1, or 0 when items is null.
		if (items != null)
		{
			int result = 0;
			
			for (int idx = 0; idx < items.length; idx++)
			{
				if (items[idx].actionId != -1)
					result++;
			}
			
			return result;
		}
		
		return 0;
	}

	/**
	 * Index of the first item whose action is not -1, or 0 when there is none.
	 */
	private static final int firstSelectableItem()
	{
		if (items != null)
		{
			for (int idx = 0; idx < items.length; idx++)
			{
				if (items[idx].actionId != -1)
					return idx;
			}
		}
		
		return 0;
	}
	
	/**
	 * Public way to rebuild the current layout without waiting for a state change.
	 */
	public static void reload()
	{
		initLayout();
	}
	
	/**
	 * Returns selectedIndex + 1 when that item is selectable, and 0 past the last item. When the
	 * next item has action -1, it deselects the current item and advances selectedIndex itself:
	 * with actions [5, -1, 7] and selection 0, it moves to 1 and returns 2.
	 */
	private static final int nextSelectable()
	{
		while (items != null)
		{
			if (selectedIndex + 1 > items.length - 1)
				return 0;
			
			if (items[selectedIndex + 1].actionId != -1)
				return selectedIndex + 1;

			items[selectedIndex].setSelected(false);
			selectedIndex++;
		}
		
		return items.length - 1;
	}

	/**
	 * Returns selectedIndex - 1 whenever that is 0 or more, without checking its action. At index
	 * 0 it wraps to the last index; if the last item has action -1, the selection moves there
	 * first, so three items with selection 0 give 1.
	 */
	private static final int previousSelectable()
	{
		while (items != null)
		{
			if (selectedIndex - 1 >= 0)
				return selectedIndex - 1;
			
			if ((items[items.length - 1].actionId != -1) || (selectedIndex == items.length - 1))
				return items.length - 1;
			
			items[selectedIndex].setSelected(false);
			selectedIndex = items.length - 1;
		}
		
		return 0;
	}
	
	/**
	 * Drops the engine, the texts, the items and the tap rectangles; buttons and screenLayouts are
	 * kept.
	 */
	public static final void releaseResources()
	{
		engine = null;
	
		text = null;
		pendingText = null;
		titleText = null;
		items = null;

		gridCells = null;
	}
	
	/**
	 * Advances pageIndex while pages remain; 14 items at 6 per page have a last page of (14 - 1) /
	 * 6 = 2. It then clears the item selection and selects the page's first cell, unless a button
	 * has focus.
	 */
	public static final void nextPage()
	{
		if (pageIndex < ((items.length - 1) / ValueSelector.cellsPerPage()))
			pageIndex++;
		else if (pageIndex == ((items.length) / ValueSelector.cellsPerPage()))
			pageIndex = 0;

		deselectItems();
		selectedIndex = ValueSelector.cellsPerPage() * pageIndex;
		if (!anyButtonActive())
			items[selectedIndex].setSelected(true);
	}
	
	/**
	 * Steps back one page, going from page 0 to the last page, such as (14 - 1) / 6 = 2. It then
	 * reselects the page's first cell unless a button has focus.
	 */
	public static final void previousPage()
	{
		if (pageIndex > 0)
			pageIndex--;
		else if (pageIndex == 0) // last page
			pageIndex = ((items.length) - 1) / ValueSelector.cellsPerPage();

		deselectItems();
		selectedIndex = ValueSelector.cellsPerPage() * pageIndex;
		if (!anyButtonActive())
			items[selectedIndex].setSelected(true);
	}
	
	/**
	 * True when any of the buttons is currently selected.
	 */
	private static boolean anyButtonActive()
	{
		if (buttons != null)
		{
			for (int idx = 0; idx < buttons.length; idx++)
			{
				if (buttons[idx].isSelected())
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Also resets buttonIndex to -1, so the fire key goes back to the items.
	 */
	public static void deselectButtons()
	{
		if (buttons != null)
		{
			for (int i = 0; i < buttons.length; i++)
			{
				buttons[i].setSelected(false);
			}
		}

		buttonIndex = -1;
	}
	
	public static void deselectItems()
	{
		if (items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				items[i].setSelected(false);
			}
		}
	}
}
