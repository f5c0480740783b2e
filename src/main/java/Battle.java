/*
 * Builds and runs a three-page selection screen. init lays out a centered panel, an item box
 * holding three stars, and two buttons. paint then draws the current value, the tiled box, the
 * stars, three labelled factors and the buttons. Keys and pointer taps both end in selectPage,
 * which loads the chosen page's factors from GameConfig and fills the stars up to that page.
 * All state is static and shared; paint and handleKey act only while GameState.state holds the
 * value init sets, so init must run before them, and release drops the layout objects.
 */
import javax.microedition.lcdui.Graphics;

public final class Battle 
{
	// Page buttons
	private static Button2[] buttons;
	
    // Page choices
	private static SelectionMarker[] stars;
	/**
	 * Index of the button pressed by the last tap, or -1 for none; a second tap on the same button
	 * executes it. init clears it with the new buttons; release leaves it.
	 */
	private static int selectedIndex = -1;
    /**
     * Current page. handleKey keeps it within 0 to 2, matching the three stars and the three
     * factor sets in selectPage.
     */
    public static byte pageIndex = 0;
    
    public static int levelIndex = -1;
    public static int levelNumber = -1;
    
    // Page item box
    private static Rect panelRect;
	private static Rect boxRect;
	
    // Factors shown below the box
    public static byte[] factors = new byte[]{ 1, 1, 1 };
    
    public static final void init()
	{
		// Returns at once when the screen is already built, so repeated calls keep the existing
		// layout and button objects.
		if (GameState.state == 402653349)
			return;
		
		int w = 0, h = 0;
		int y = 0;
		switch (Screen.sizeClass)
		{
			// Layouts 1 and 2 use a larger panel, and layout 2 drops the tenth-of-screen top gap.
			// Any other sizeClass leaves width, height and y at zero.
			case 0: w = 140; h = 91; y = Screen.height / 10 + Text.lineHeight(); break;
			case 1: w = 175; h = 126; y = Screen.height / 10 + (Text.lineHeight() << 1); break;
			case 2: w = 175; h = 126; y = (Text.lineHeight() << 1); break;
		}
		
		// Centers the panel horizontally; for layout 0 on a 240-pixel-wide screen x is (240 - 140)
		// / 2 = 50.
		int x = (Screen.width - w) / 2;
		
		// Create the panel
		panelRect = new Rect(x, y, x + w, y + h);
		
		// Create the box rectangle
		x = (Screen.width - 84) / 2;
        // Puts the box top at the panel's vertical midpoint: a panel spanning 30 to 121 gives 121
        // - 91 / 2 = 121 - 45 = 76.
        y = panelRect.bottom - (panelRect.bottom - panelRect.top) / 2;
		boxRect = new Rect(x, y, x + 84, y + 28);
		
		// Create buttons
		buttons = new Button2[2];
		buttons[0] = new Button2(Text.get(220), 122);
		buttons[1] = new Button2(115, 121);
		selectedIndex = -1;
		
		// Create stars
		stars = new SelectionMarker[3];
		for(byte i = 0; i < stars.length; i++)
		{
			// Spaces the stars one third of the 84-pixel box apart, 28 pixels each, inset by 2;
			// with box left 78 they start at 80, 108 and 136. Each takes the size of sprite 79.
			int left = boxRect.left + (boxRect.width / 3) * i + 2;
			int top = boxRect.top + 2;
			int right = left + Draw.getWidth(Draw.IMG_STAR_CONTOUR);
			int bottom = top + Draw.getHeight(Draw.IMG_STAR_CONTOUR);
			
			Rect r = new Rect(left, top, right, bottom);
			stars[i] = new SelectionMarker(r);
            
            // Star 0 is always filled, along with every star whose index does not exceed
            // GameState.soundFlag. This is the same fill-up-to-page pattern selectPage uses.
            if (i == 0 || i <= GameState.soundFlag)
                stars[i].setFilled(true);
		}
		
		// Set last, so the guard above and the checks in paint and handleKey see only a finished
		// layout.
		selectPage(GameState.soundFlag);
		GameState.state = 402653349;
	}
	
	public static final void paint(Graphics g)
	{
		if (GameState.state != 402653349)
			return;
        
        // In mode 2, at detail 2 or more and with a loaded level, the level map's clip rectangle
        // gets its screen frame before anything else.
        if (GameState.mode == GameState.HC_MODE_MAIN_MENU && Screen.detail > 1 && GameState.level != null)
            Draw.drawScreenEffects(g, GameState.level.map.clipRect, 24);
		
		// Draw the current value
		if (Screen.sizeClass == 0 || Screen.sizeClass == 1)
            Text.drawNumber(g, levelNumber, Screen.width / 2, Screen.height / 10, 2, 2);
        else if (Screen.sizeClass == 2)
            Text.drawNumber(g, levelNumber, Screen.width / 2, Text.lineHeight(), 2, 2);
        
        // Draw the item box from border, corner and fill tiles
        int top = boxRect.top;
        // Splits the box into 7-pixel cells: 84 by 28 gives 12 columns and 4 rows, so lastCol is
        // 11 and lastRow is 3. Corners are tested first so they get their own sprites ahead of the
        // edge and fill tiles.
        int lastRow = boxRect.height / 7 - 1;
        int lastCol = boxRect.width / 7 - 1;
        for (int row = 0; row <= lastRow; row++)
        {
            int left = boxRect.left;
            for (int col = 0; col <= lastCol; col++)
            {
                if (row == 0 && col == 0)
                    Draw.drawSprite(g, Draw.IMG_BTN_UL, 0, left, top);
                else if (row == 0 && col == lastCol)
                    Draw.drawSprite(g, Draw.IMG_BTN_UR, 0, left, top);
                else if (row == lastRow && col == 0)
                    Draw.drawSprite(g, Draw.IMG_BTN_DL, 0, left, top);
                else if (row == lastRow && col == lastCol)
                    Draw.drawSprite(g, Draw.IMG_BTN_DR, 0, left, top);
                else if (row == 0)
                    Draw.drawSprite(g, Draw.IMG_BTN_U, 0, left, top);
                else if (row == lastRow)
                    Draw.drawSprite(g, Draw.IMG_BTN_D, 0, left, top);
                else if (col == 0)
                    Draw.drawSprite(g, Draw.IMG_BTN_L, 0, left, top);
                else if (col == lastCol)
                    Draw.drawSprite(g, Draw.IMG_BTN_R, 0, left, top);
                else
                    Draw.drawSprite(g, Draw.IMG_BTN_MID, 0, left, top);
                
                // Steps by the corner sprite's size rather than by 7, so the tiles match the cell
                // grid only when that sprite is 7 pixels square.
                left += Draw.getWidth(Draw.IMG_BTN_UL);
            }
            top += Draw.getHeight(Draw.IMG_BTN_UL);
        }
		
		if (stars != null)
			for (int i = 0; i < stars.length; i++)
				stars[i].draw(g);
        
        // Each label is the string, then x, then the counter; a counter of 3 gives a label ending
        // in x3.
        String s1 = Text.get(185) + "x" + Integer.toString(factors[0]);
        String s2 = Text.get(186) + "x" + Integer.toString(factors[1]);
        String s3 = Text.get(187) + "x" + Integer.toString(factors[2]);
        
        if (Screen.sizeClass == 0)
        {
            Text.drawString(g, s1, Screen.width / 2, boxRect.bottom, 2, 2);
            Text.drawString(g, s2, Screen.width / 2, boxRect.bottom + Text.lineHeight(), 2, 2);
            Text.drawString(g, s3, Screen.width / 2, boxRect.bottom + (Text.lineHeight() << 1), 2, 2);
        }
        else if (Screen.sizeClass == 1)
        {
            // Layout 1 starts the counter lines one text line below the box instead of on its
            // bottom edge.
            Text.drawString(g, s1, Screen.width / 2, boxRect.bottom + Text.lineHeight(), 2, 2);
            Text.drawString(g, s2, Screen.width / 2, boxRect.bottom + (Text.lineHeight() << 1), 2, 2);
            Text.drawString(g, s3, Screen.width / 2, boxRect.bottom + Text.lineHeight() * 3, 2, 2);
        }
        else if (Screen.sizeClass == 2)
        {
            Text.drawString(g, s1, Screen.width / 2, boxRect.bottom, 2, 2);
            Text.drawString(g, s2, Screen.width / 2, boxRect.bottom + Text.lineHeight(), 2, 2);
            Text.drawString(g, s3, Screen.width / 2, boxRect.bottom + (Text.lineHeight() << 1), 2, 2);
        }
        
		if (buttons != null)
			for(int i = 0; i < buttons.length; i++)
            {
				buttons[i].paint(g);
            }
	}
	
	public static final void handleKey(int keyCode)
	{
		if (GameState.state != 402653349)
			return;
		
		// Keys 4 and 15 page back and 6 and 13 page forward, stopping at 0 and 2. Keys 5, 16 and
		// 17 run the first button, and 18 sets a new game state and resets the message box. Other
		// keys are ignored.
		switch (keyCode)
		{
			case 4:
			case 15:
				// The index changes here and selectPage stores the same value again, so pageIndex
				// ends on the new page either way.
				if (pageIndex > 0)
					selectPage(--pageIndex);
                return;
                
            case 6:
			case 13:
				if (pageIndex < 2)
					selectPage(++pageIndex);
                return;
                
			case 5:
			case 16:
				buttons[0].press();
				return;
            
            case 17:
				buttons[0].press();
				return;
            
            case 18:
                GameState.state = -133431255;
                TextEntry.reset();
                return;
		}
	}
	
	public static final void handlePointer(int id, int x, int y)
	{
        // Select a page
        if (stars != null)
            for (int i = 0; i < stars.length; i++)
            {
                // Unlike handleKey, pointer handling has no game-state guard; a tap on any marker
                // jumps straight to that page.
                if (stars[i].contains(x, y))
                    selectPage((byte) i);
            }
            
		// Check buttons
		if (buttons != null)
		{
            // Search
            for (int i = 0; i < buttons.length; i++)
            {
                if (buttons[i].contains(x, y))
                {
                    // The first tap presses a button and remembers it, and a second tap on it runs
                    // it. Tapping the other button instead moves the press there.
                    if (selectedIndex == i)
                    {
                        buttons[selectedIndex].press();
                        return;
                    }
                    else
                    {
                        if (selectedIndex >= 0)
                            buttons[selectedIndex].setSelected(false);
                        
                        selectedIndex = i;
                        buttons[selectedIndex].setSelected(true);
                    }
                }
            }
		}
	}
    
    // Select a page
    private static void selectPage(byte selected)
    {
        // Empties every star first, so moving to a lower page empties the higher stars.
        for (int i = 0; i < stars.length; i++)
            stars[i].setFilled(false);
            
        pageIndex = selected;
        // Each page copies its own three GameConfig values into factors, which paint shows below
        // the box. A page outside 0 to 2 keeps the old factors.
        switch (pageIndex)
        {
            case 0:
                // Fill the table
                factors[0] = GameConfig.difficulty0SpeedFactor;
                factors[1] = GameConfig.difficulty0HealthFactor;
                factors[2] = GameConfig.difficulty0CountFactor;
                break;
            case 1:
                // Fill the table
                factors[0] = GameConfig.difficulty1SpeedFactor;
                factors[1] = GameConfig.difficulty1HealthFactor;
                factors[2] = GameConfig.difficulty1CountFactor;
                break;
            case 2:
                // Fill the table
                factors[0] = GameConfig.difficulty2SpeedFactor;
                factors[1] = GameConfig.difficulty2HealthFactor;
                factors[2] = GameConfig.difficulty2CountFactor;
                break;
        }
        
        // Fills stars 0 through the page; page 1 fills stars 0 and 1.
        for (int i = 0; i <= pageIndex; i++)
            stars[i].setFilled(true);
    }
    
    /**
     * Drops the buttons, stars and rectangles; paint and handlePointer skip the arrays when they
     * are null.
     */
    public static void release()
	{
		buttons = null;
		stars = null;
        panelRect = null;
		boxRect = null;
	}
}
