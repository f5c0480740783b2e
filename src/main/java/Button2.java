/*
 * Draws and drives a tile-framed on-screen button. The icon and label constructors compute the
 * bounds with layout() from Screen.sizeClass and the icon id, and the third constructor takes a
 * Rect as given. paint() tiles a frame over those bounds, then centres an icon or label on it.
 * Input code uses contains() as a hit test, setSelected() to toggle the highlight border that
 * paint() adds on top, and press() to run the action code. That code pages or rebuilds menus or
 * changes GameState.state. Bounds from layout() reflect the Screen values read at construction
 * time.
 */
import javax.microedition.lcdui.Graphics;

public final class Button2
{
    /**
     * Frame id of the icon; -1 marks a text-only button, and paint() only draws an icon when the
     * value is above zero.
     */
    private int iconId;
    private String label;
    /**
     * Button area in screen pixels; paint() reads left, top, width, height, right and bottom from
     * it, so it must be set before the first paint or hit test.
     */
    private Rect bounds;
    private boolean selected;
    /**
     * Code that press() switches on; a code with no case does nothing.
     */
    private int action;

    public Button2(int iconId, int action)
    {
        this.selected = false;
        this.iconId = iconId;
        // Icon buttons start with an empty label, which paint() skips; setText() can later add
        // text drawn beside the icon.
        this.label = "";
        this.action = action;
        // layout() switches on iconId, so iconId must already be assigned when this runs.
        this.layout();
    }

    public Button2(String label, int action)
    {
        this.selected = false;
        this.label = label;
        this.iconId = -1;
        this.action = action;
        // With iconId -1, layout() takes the default branch of layout modes 0 to 2, which places
        // the button at the bottom left.
        this.layout();
    }

    /**
     * layout() is not called, so the Rect passed in is used as is; iconId keeps its default of 0,
     * so paint() treats this button as text-only.
     */
    public Button2(String label, Rect bounds, int action)
    {
        this.selected = false;
        this.label = label;
        this.bounds = bounds;
        this.action = action;
    }

    public final void paint(Graphics graphics)
    {
        int left = this.bounds.left;
        // The last row and column index assume 7-pixel tiles. A 70x28 button gives cols = 9 and
        // rows = 3, so 10 by 4 tiles. The loops step by the real size of frame 92, so the frame
        // matches the bounds only when that frame is 7 pixels.
        final int rows = this.bounds.height / 7 - 1;
        final int cols = this.bounds.width / 7 - 1;
        // background frame built from corner, edge and fill tiles
        for (int i = 0, y = this.bounds.top; i <= rows; ++i, y += Draw.getHeight(Draw.IMG_BTN_UL), left = bounds.left)
        {
            // left is reset to bounds.left in the loop update, so every row starts again at the
            // left edge.
            int x = left;
            for (int j = 0; j <= cols; ++j, x += Draw.getWidth(Draw.IMG_BTN_UL))
            {
                // Corner checks come before edge checks, so corners win. When rows is 0, the
                // single row uses the top tiles 92, 90 and 93, and the bottom-row tiles never
                // appear.
                if (i == 0 && j == 0)
                {
                    Draw.drawSprite(graphics, Draw.IMG_BTN_UL, 0, x, y);
                }
                else if (i == 0 && j == cols)
                {
                    Draw.drawSprite(graphics, Draw.IMG_BTN_UR, 0, x, y);
                }
                else if (i == rows && j == 0)
                {
                    Draw.drawSprite(graphics, Draw.IMG_BTN_DL, 0, x, y);
                }
                else if (i == rows && j == cols)
                {
                    Draw.drawSprite(graphics, Draw.IMG_BTN_DR, 0, x, y);
                }
                else if (i == 0)
                {
                    Draw.drawSprite(graphics, Draw.IMG_BTN_U, 0, x, y);
                }
                else if (i == rows)
                {
                    Draw.drawSprite(graphics, Draw.IMG_BTN_D, 0, x, y);
                }
                else if (j == 0)
                {
                    Draw.drawSprite(graphics, Draw.IMG_BTN_L, 0, x, y);
                }
                else if (j == cols)
                {
                    Draw.drawSprite(graphics, Draw.IMG_BTN_R, 0, x, y);
                }
                else
                {
                    // Interior fill tile for every cell that is on neither the border row nor the
                    // border column.
                    Draw.drawSprite(graphics, Draw.IMG_BTN_MID, 0, x, y);
                }
            }
        }
        // Only positive ids draw an icon; 0 from the three-argument constructor and -1 both fall
        // through to the centred label.
        if (iconId > 0)
        {
            // Centre the icon in the box: with left 10, a 70-pixel width and a 20-pixel icon,
            // iconX = 10 + 35 - 10 = 35.
            final int iconX = bounds.left + (this.bounds.right - this.bounds.left) / 2 - Draw.getWidth(iconId) / 2;
            final int iconY = bounds.top + (this.bounds.bottom - this.bounds.top) / 2 - Draw.getHeight(iconId) / 2;
            // Icons 139 and 140 sit half an icon width in from the left edge instead of centred,
            // which leaves room for the label after them.
            if (iconId == 139 || iconId == 140)
            {
                Draw.drawSprite(graphics, iconId, 0, bounds.left + Draw.getWidth(iconId) / 2, iconY);
            }
            else
            {
                Draw.drawSprite(graphics, iconId, 0, iconX, iconY);
            }
            if (!label.equalsIgnoreCase(""))
            {
                // The label starts two icon widths from the left edge, just past an icon drawn at
                // half a width, and uses the icon's top as its y.
                Text.drawString(graphics, label, bounds.left + (Draw.getWidth(iconId) << 1), iconY, 1, 0);
            }
        }
        else
        {
            // Text-only buttons centre the label on both axes from the measured string width and
            // the line height.
            Text.drawString(graphics, label, bounds.left + (this.bounds.right - this.bounds.left) / 2 - Text.stringWidth(label) / 2, bounds.top + (this.bounds.bottom - this.bounds.top) / 2 - Text.lineHeight() / 2, 1, 0);
        }
        // The highlight is drawn after the label so it sits on top; it uses tiles 97 to 104 on the
        // same 7-pixel grid as the frame.
        if (this.selected)
        {
            // highlight border drawn over the frame, inner tiles left empty
            final int highlightRows = this.bounds.height / 7 - 1;
            final int highlightCols = this.bounds.width / 7 - 1;
            for (int k = 0, rowY = bounds.top; k <= highlightRows; ++k, rowY += Draw.getHeight(Draw.IMG_BTN_UL_LIGHT))
            {
                int x2 = this.bounds.left;
                for (int l = 0; l <= highlightCols; ++l, x2 += Draw.getWidth(Draw.IMG_BTN_UL_LIGHT))
                {
                    if (k == 0 && l == 0)
                    {
                        Draw.drawSprite(graphics, Draw.IMG_BTN_UL_LIGHT, 0, x2, rowY);
                    }
                    else if (k == 0 && l == highlightCols)
                    {
                        Draw.drawSprite(graphics, Draw.IMG_BTN_UR_LIGHT, 0, x2, rowY);
                    }
                    else if (k == highlightRows && l == 0)
                    {
                        Draw.drawSprite(graphics, Draw.IMG_BTN_DL_LIGHT, 0, x2, rowY);
                    }
                    else if (k == highlightRows && l == highlightCols)
                    {
                        Draw.drawSprite(graphics, Draw.IMG_BTN_DR_LIGHT, 0, x2, rowY);
                    }
                    else if (k == 0)
                    {
                        Draw.drawSprite(graphics, Draw.IMG_BTN_U_LIGHT, 0, x2, rowY);
                    }
                    else if (k == highlightRows)
                    {
                        Draw.drawSprite(graphics, Draw.IMG_BTN_D_LIGHT, 0, x2, rowY);
                    }
                    else if (l == 0)
                    {
                        Draw.drawSprite(graphics, Draw.IMG_BTN_L_LIGHT, 0, x2, rowY);
                    }
                    else if (l == highlightCols)
                    {
                        Draw.drawSprite(graphics, Draw.IMG_BTN_R_LIGHT, 0, x2, rowY);
                    }
                }
            }
        }
    }

    /**
     * Picks bounds from Screen.sizeClass, then iconId. In each mode icons 82 to 87 form a strip,
     * 113 and 114 take the left and right halves, 115 sits at the right, and anything else lands
     * at the bottom left. A mode outside 0 to 2 leaves bounds unchanged, which is null for a newly
     * built button.
     */
    private void layout()
    {
        switch (Screen.sizeClass)
        {
            case 1:
            {
                switch (iconId)
                {
                    case 82:
                    case 83:
                    case 84:
                    case 85:
                    case 86:
                    case 87:
                    {
                        // Mode 1 stacks the six icons at x = 5 with a 47-pixel pitch; icon 84
                        // gives y = 47 * 2 = 94 and a 42-pixel-high box.
                        final int y = 47 * (iconId - 82);
                        bounds = new Rect(5, y, 47, y + 42);
                        return;
                    }
                    case 113:
                    {
                        // Centre a 70-pixel box in the left half: on a 240-pixel-wide screen, x =
                        // (120 - 70) / 2 = 25.
                        final int x = (Screen.width / 2 - 70) / 2;
                        final int y = Screen.width;
                        bounds = new Rect(x, y, x + 70, y + 28);
                        return;
                    }
                    case 114:
                    {
                        // Same centring in the right half: on a 240-pixel screen, x = 120 + 25 =
                        // 145.
                        final int x = Screen.width / 2 + (Screen.width / 2 - 70) / 2;
                        final int y = Screen.width;
                        bounds = new Rect(x, y, x + 70, y + 28);
                        return;
                    }
                    case 115:
                    {
                        // A 70-pixel box right-aligned with a 5-pixel margin.
                        final int x = Screen.width - 75;
                        final int height = Screen.height;
                        bounds = new Rect(x, height - 40, x + 70, height - 40 + 35);
                        return;
                    }
                    default:
                    {
                        final int height = Screen.height;
                        bounds = new Rect(5, height - 40, 82, height - 40 + 35);
                        return;
                    }
                }
            }
            case 2:
            {
                switch (iconId)
                {
                    case 82:
                    case 83:
                    case 84:
                    case 85:
                    case 86:
                    case 87:
                    {
                        // Mode 2 lays the icons out in a row; 282 is six 47-pixel steps, so the
                        // row is centred. On a 320-pixel screen, icon 82 starts at (320 - 282) / 2
                        // = 19.
                        final int x = (Screen.width - 282) / 2 + 47 * (iconId - 82);
                        bounds = new Rect(x, 5, x + 42, 47);
                        return;
                    }
                    case 113:
                    {
                        final int x = (Screen.width / 2 - 70) / 2;
                        final int y = Screen.width / 2;
                        bounds = new Rect(x, y, x + 70, y + 28);
                        return;
                    }
                    case 114:
                    {
                        final int x = Screen.width / 2 + (Screen.width / 2 - 70) / 2;
                        final int y = Screen.width / 2;
                        bounds = new Rect(x, y, x + 70, y + 28);
                        return;
                    }
                    case 115:
                    {
                        final int x = Screen.width - 75;
                        final int height = Screen.height;
                        bounds = new Rect(x, height - 40, x + 70, height - 40 + 35);
                        return;
                    }
                    default:
                    {
                        final int height = Screen.height;
                        bounds = new Rect(5, height - 40, 82, height - 40 + 35);
                        return;
                    }
                }
            }
            case 0:
            {
                switch (iconId)
                {
                    case 82:
                    case 83:
                    case 84:
                    case 85:
                    case 86:
                    case 87:
                    {
                        // Mode 0 uses a tighter column with a 31-pixel pitch starting at y = 3;
                        // icon 85 gives y = 31 * 3 + 3 = 96 and a 28-pixel-high box.
                        final int y = 31 * (iconId - 82) + 3;
                        bounds = new Rect(5, y, 33, y + 28);
                        return;
                    }
                    case 113:
                    {
                        final int x = (Screen.width / 2 - 70) / 2;
                        final int y = Screen.width - 14;
                        bounds = new Rect(x, y, x + 70, y + 28);
                        return;
                    }
                    case 114:
                    {
                        final int x = Screen.width / 2 + (Screen.width / 2 - 70) / 2;
                        final int y = Screen.width - 14;
                        bounds = new Rect(x, y, x + 70, y + 28);
                        return;
                    }
                    case 115:
                    {
                        final int x = Screen.width - 30;
                        final int y = Screen.height - 30;
                        bounds = new Rect(x, y, x + 28, y + 28);
                        return;
                    }
                    // Icons 139 and 140 have their own bottom-row places only in this mode; in
                    // modes 1 and 2 they take the default bounds.
                    case 139:
                    {
                        final int height = Screen.height;
                        bounds = new Rect(5, height - 30, 82, height - 30 + 28);
                        return;
                    }
                    case 140:
                    {
                        final int x = Screen.width / 2;
                        final int height = Screen.height;
                        bounds = new Rect(x, height - 30, x + 56, height - 30 + 28);
                        return;
                    }
                    default:
                    {
                        final int height = Screen.height;
                        bounds = new Rect(3, height - 30, 80, height - 30 + 28);
                        return;
                    }
                }
            }
        }
    }

    public final boolean isSelected()
    {
        return this.selected;
    }

    /**
     * Selecting a button while GameState.state is -133431255 also clears the menu's item selection;
     * deselecting a button never does.
     */
    public final void setSelected(final boolean selected)
    {
        this.selected = selected;
        if (GameState.state == -133431255 && selected)
        {
            GameMenu.deselectItems();
        }
    }

    /**
     * Hit test on the Rect in screen pixels; bounds must not be null.
     */
    public final boolean contains(final int x, final int y)
    {
        if (bounds.containsXY(x, y))
        {
            return true;
        }
        return false;
    }

    /**
     * Runs the action code: 117 and 118 page the menu, 119 rebuilds the menu screen, 120 upgrades
     * the selection, 121 steps back, 128 resets upgrades, and 122 restarts a battle.
     */
    public final void press()
    {
        switch (action)
        {
            case 117:
            {
                GameMenu.previousPage();
                return;
            }
            case 118:
            {
                GameMenu.nextPage();
                return;
            }
            case 119:
            {
                MenuScreen.build();
                TextEntry.reset();
                return;
            }
            case 120:
            {
                MenuScreen.upgradeSelected();
                return;
            }
            case 121:
            {
                // From -133431255, 121 moves to the state GameMenu reports. From 402653348 or
                // 402653349, it returns to -133431255 after clearing the menu or releasing the
                // battle. TextEntry is reset in every case.
                if (GameState.state == -133431255)
                {
                    GameState.state = GameMenu.getBackState();
                }
                else if (GameState.state == 402653348)
                {
                    GameState.state = -133431255;
                    MenuScreen.clear();
                    GameMenu.deselectButtons();
                }
                else if (GameState.state == 402653349)
                {
                    GameState.state = -133431255;
                    Battle.release();
                }
                TextEntry.reset();
                return;
            }
            case 128:
            {
                MenuScreen.resetUpgrades();
                TextEntry.reset();
                return;
            }
            case 122:
            {
                // Only in state 402653349 does this release the battle and start a new game from
                // Battle's level index, factors and page index; in any other state it does
                // nothing.
                if (GameState.state == 402653349)
                {
                    Battle.release();
                    GameState.startGame(Battle.levelIndex, 0, Battle.factors, Battle.pageIndex);
                    return;
                }
                break;
            }
        }
    }

    public final Rect getBounds()
    {
        return this.bounds;
    }

    public final void setText(final String label)
    {
        this.label = label;
    }
}
