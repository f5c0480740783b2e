/*
 * Builds and runs a three-slot selection screen. layout sizes a panel and a grid of three slots
 * for the current layoutMode. draw paints the title, a tiled frame, the slots, three item-count
 * lines and two buttons, while onKey and onPointer change the chosen page or fire a button. All
 * state is static and shared, and GameState.stateCode doubles as the guard: layout sets it to the
 * value that draw and onKey require, and skips itself when it is already set. The chosen page
 * decides which Config triple fills itemCounts, and release drops the built objects.
 */
import javax.microedition.lcdui.Graphics;

public final class SelectionMenu {

    /**
     * Built by layout; index 0 is also what the confirm keys execute.
     */
    private static Button[] buttons;
    private static MenuSlot[] slots;
    /**
     * Index into buttons of the one highlighted by a pointer tap, or -1 before any tap; a second
     * tap on it executes it.
     */
    private static int selectedIndex = -1;

    /**
     * Page 0..2, chosen by keys or slot taps; onKey keeps it in that range.
     */
    public static byte currentPage = 0;
    public static int pendingIndex = -1;
    public static int labelId = -1;

    private static Rect panelRect;
    private static Rect gridRect;

    /**
     * Counts shown under the grid, one per text line; selectPage overwrites all three from Config.
     */
    public static byte[] itemCounts = { 1, 1, 1 };

    public static final void layout() {
        // Returns early when already laid out, so a second call keeps the existing objects.
        if (GameState.stateCode == 402653349) return;

        int panelW = 0, panelH = 0, panelY = 0;
        switch (DisplayConfig.layoutMode) {
            case 0:
                panelW = 140;
                panelH = 91;
                panelY = DisplayConfig.screenHeight / 10 + TextRenderer.getLineHeight();
                break;
            case 1:
                panelW = 175;
                panelH = 126;
                panelY = DisplayConfig.screenHeight / 10 + (TextRenderer.getLineHeight() << 1);
                break;
            case 2:
                panelW = 175;
                panelH = 126;
                panelY = TextRenderer.getLineHeight() << 1;
                break;
        }

        int panelX = (DisplayConfig.screenWidth - panelW) / 2;
        panelRect = new Rect(panelX, panelY, panelX + panelW, panelY + panelH);

        int gridW = 168;
        int gridH = 56;
        int gridX = (DisplayConfig.screenWidth - gridW) / 2;
        // The grid top sits at the panel's vertical middle: with panelH 91 it is the bottom minus
        // 45, which is panelY + 46.
        int gridY = panelRect.bottom - (panelRect.bottom - panelRect.top) / 2;
        gridRect = new Rect(gridX, gridY, gridX + gridW, gridY + gridH);

        buttons = new Button[2];
        buttons[0] = new Button(TextRenderer.getText(220), 122);
        buttons[1] = new Button(115, 121);
        selectedIndex = -1;

        slots = new MenuSlot[3];
        for (int i = 0; i < slots.length; i++) {
            // Each slot takes a third of the grid width, inset by 2. For the 168-wide grid that is
            // 56 per slot, so slots start at left+2, left+58 and left+114.
            int sx = gridRect.left + (gridRect.width / 3) * i + 2;
            int sy = gridRect.top + 2;
            int sw = SpriteCache.getWidth(79);
            int sh = SpriteCache.getHeight(79);
            Rect bounds = new Rect(sx, sy, sx + sw, sy + sh);
            slots[i] = new MenuSlot(bounds);
            // Slot 0 is always highlighted; each later slot is highlighted while its index is
            // within GameState.unlockedCount.
            if (i == 0 || i <= GameState.unlockedCount) {
                slots[i].setSelected(true);
            }
        }

        // Marks the screen as laid out; draw and onKey return at once until this value is set.
        GameState.stateCode = 402653349;
    }

    public static final void draw(Graphics g) {
        if (GameState.stateCode != 402653349) return;

        if (GameState.phase == 2 && DisplayConfig.sizeLevel > 1 && GameState.level != null) {
            SpriteCache.drawBorders(g, GameState.level.map.frame, 24);
        }

        if (DisplayConfig.layoutMode == 0 || DisplayConfig.layoutMode == 1) {
            TextRenderer.drawInt(g, labelId,
                    DisplayConfig.screenWidth / 2, DisplayConfig.screenHeight / 10, 2, 2);
        } else if (DisplayConfig.layoutMode == 2) {
            TextRenderer.drawInt(g, labelId,
                    DisplayConfig.screenWidth / 2, TextRenderer.getLineHeight(), 2, 2);
        }

        // frame tiles around the slot grid: corners, edges and fill
        Rect gr = gridRect;
        int cellSize = 14;
        int startX = gr.left;
        int cy = gr.top;
        // With the 168 by 56 grid and 14-pixel cells this gives cols 11 and rows 3. Indices run
        // from 0 to cols and 0 to rows inclusive, so the frame is 12 by 4 tiles.
        int cols = gr.width / cellSize - 1;
        int rows = gr.height / cellSize - 1;
        for (int r = 0; r <= rows; r++) {
            int cx = startX;
            for (int c = 0; c <= cols; c++) {
                if (r == 0 && c == 0)
                    SpriteCache.drawSprite(g, 92, 0, cx, cy);
                else if (r == 0 && c == cols)
                    SpriteCache.drawSprite(g, 93, 0, cx, cy);
                else if (r == rows && c == 0)
                    SpriteCache.drawSprite(g, 94, 0, cx, cy);
                else if (r == rows && c == cols)
                    SpriteCache.drawSprite(g, 95, 0, cx, cy);
                else if (r == 0)
                    SpriteCache.drawSprite(g, 90, 0, cx, cy);
                else if (r == rows)
                    SpriteCache.drawSprite(g, 91, 0, cx, cy);
                else if (c == 0)
                    SpriteCache.drawSprite(g, 88, 0, cx, cy);
                else if (c == cols)
                    SpriteCache.drawSprite(g, 89, 0, cx, cy);
                else
                    SpriteCache.drawSprite(g, 96, 0, cx, cy);
                // Steps by sprite 92's size rather than by cellSize, so the tile sprites are
                // placed on that sprite's pitch.
                cx += SpriteCache.getWidth(92);
            }
            cy += SpriteCache.getHeight(92);
        }

        if (slots != null) {
            for (int i = 0; i < slots.length; i++)
                slots[i].paint(g);
        }

        // Each line is a text label, then an x, then the count, so a count of 3 ends in x3.
        String line0 = TextRenderer.getText(185) + "x" + Integer.toString(itemCounts[0]);
        String line1 = TextRenderer.getText(186) + "x" + Integer.toString(itemCounts[1]);
        String line2 = TextRenderer.getText(187) + "x" + Integer.toString(itemCounts[2]);

        // Lines stack one text line apart below the grid; layoutMode 1 starts one line lower than
        // the other modes.
        if (DisplayConfig.layoutMode == 0) {
            TextRenderer.drawString(g, line0,
                    DisplayConfig.screenWidth / 2, gridRect.bottom, 2, 2);
            TextRenderer.drawString(g, line1,
                    DisplayConfig.screenWidth / 2, gridRect.bottom + TextRenderer.getLineHeight(), 2, 2);
            TextRenderer.drawString(g, line2,
                    DisplayConfig.screenWidth / 2, gridRect.bottom + (TextRenderer.getLineHeight() << 1), 2, 2);
        } else if (DisplayConfig.layoutMode == 1) {
            TextRenderer.drawString(g, line0,
                    DisplayConfig.screenWidth / 2, gridRect.bottom + TextRenderer.getLineHeight(), 2, 2);
            TextRenderer.drawString(g, line1,
                    DisplayConfig.screenWidth / 2, gridRect.bottom + (TextRenderer.getLineHeight() << 1), 2, 2);
            TextRenderer.drawString(g, line2,
                    DisplayConfig.screenWidth / 2, gridRect.bottom + TextRenderer.getLineHeight() * 3, 2, 2);
        } else if (DisplayConfig.layoutMode == 2) {
            TextRenderer.drawString(g, line0,
                    DisplayConfig.screenWidth / 2, gridRect.bottom, 2, 2);
            TextRenderer.drawString(g, line1,
                    DisplayConfig.screenWidth / 2, gridRect.bottom + TextRenderer.getLineHeight(), 2, 2);
            TextRenderer.drawString(g, line2,
                    DisplayConfig.screenWidth / 2, gridRect.bottom + (TextRenderer.getLineHeight() << 1), 2, 2);
        }

        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++)
                buttons[i].paint(g);
        }
    }

    public static final void onKey(int code) {
        if (GameState.stateCode != 402653349) return;

        switch (code) {
            case 4:
            case 15:
                // Previous-page keys decrement the page and reselect it, stopping at page 0; at
                // page 0 the key does nothing.
                if (currentPage > 0) {
                    selectPage(--currentPage);
                    return;
                }
                break;
            case 5:
            case 16:
                buttons[0].execute();
                break;
            case 6:
            case 13:
                // Next-page keys stop at page 2, the last of the three slots.
                if (currentPage < 2) {
                    selectPage(++currentPage);
                    return;
                }
                break;
            case 17:
                buttons[0].execute();
                break;
            case 18:
                // Leaves this screen by changing the state code before loading, so draw and onKey
                // stop acting on it.
                GameState.stateCode = -133431255;
                GameLoader.load();
                break;
        }
    }

    /**
     * Each slot under the point selects its page. Buttons use two taps: the first highlights a
     * button and clears the previous highlight, and a second tap on the same button executes it.
     */
    public static final void onPointer(int type, int x, int y) {
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].contains(x, y))
                    selectPage((byte) i);
            }
        }

        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].contains(x, y)) {
                    if (selectedIndex == i) {
                        buttons[selectedIndex].execute();
                        return;
                    }
                    if (selectedIndex >= 0)
                        buttons[selectedIndex].setSelected(false);
                    selectedIndex = i;
                    buttons[selectedIndex].setSelected(true);
                }
            }
        }
    }

    /**
     * Loads that page's three counts from Config, then highlights slots 0 through page
     * cumulatively, so page 1 lights slots 0 and 1. Callers pass only 0..2.
     */
    private static void selectPage(byte page) {
        for (int i = 0; i < slots.length; i++)
            slots[i].setSelected(false);

        currentPage = page;
        switch (page) {
            case 0:
                itemCounts[0] = Config.configA0;
                itemCounts[1] = Config.configA1;
                itemCounts[2] = Config.configA2;
                break;
            case 1:
                itemCounts[0] = Config.configB0;
                itemCounts[1] = Config.configB1;
                itemCounts[2] = Config.configB2;
                break;
            case 2:
                itemCounts[0] = Config.configC0;
                itemCounts[1] = Config.configC1;
                itemCounts[2] = Config.configC2;
                break;
        }

        for (int i = 0; i <= page; i++)
            slots[i].setSelected(true);
    }

    /**
     * Drops the built objects; layout rebuilds them only after stateCode has moved off its
     * laid-out value.
     */
    public static void release() {
        buttons = null;
        slots = null;
        panelRect = null;
        gridRect = null;
    }
}
