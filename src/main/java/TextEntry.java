/*
 * Static message box that first collects text and then opens it as a tiled panel, centred
 * horizontally at the top, middle or bottom of the screen. The box grows open and closes after a
 * timeout or a key. The append methods must run before show, because they do nothing while the box
 * is active and show measures the current text. update drives the opening, the animated tile
 * frame, a rising hint and the countdown. paint draws the tiles, border and text, and onKey
 * scrolls or closes the box. reset returns everything to idle, text included.
 */
import javax.microedition.lcdui.Graphics;

public final class TextEntry {

    private static Rect fullRect;
    private static Rect boxRect;
    private static Rect tileGrid;
    private static Rect boxSize;
    private static int noiseFrame;
    private static boolean opening = true;
    public static boolean active;
    private static int timer;
    private static int hintY;
    private static boolean hintRising;
    private static Point2 centre;
    private static String text;
    private static boolean inputEnabled;

    public static final void reset() {
        tileGrid.reset();
        boxSize.reset();
        fullRect.reset();
        boxRect.reset();
        hintY = Screen.height;
        hintRising = true;
        active = false;
        noiseFrame = 0;
        opening = true;
        timer = 0;
        centre.set(0, 0);
        text = "";
        inputEnabled = false;
    }

    public static final void show(int position, int duration, boolean inputMode) {
        if (active) {
            return;
        }
        Camera.minimapShown = false;
        inputEnabled = inputMode;
        centre.x = Screen.width >> 1;
        int tileHeight = Draw.getHeight(Draw.IMG_BG_TILE);
        int tileWidth = Draw.getWidth(Draw.IMG_BG_TILE);
        opening = true;
        int columns;
        // Widths round up to whole tiles: a 70-pixel message with 16-pixel tiles gives 70/16+1 = 5
        // columns, or 80 pixels. Text as wide as the screen or wider is capped at screen width /
        // tile width + 1 columns.
        int messageWidth = Text.stringWidth(text);
        if (messageWidth >= Screen.width) {
            columns = Screen.width / tileWidth + 1;
        } else {
            columns = messageWidth / tileWidth + 1;
        }
        int boxWidth = columns * tileWidth;
        int textHeight = Text.stringHeight(text);
        // Rows round up the same way, and an exact multiple still gets an extra tile: 20 pixels of
        // text over 16-pixel tiles gives 2 rows, and 32 pixels gives 3.
        int rowCount = textHeight / tileHeight + 1;
        int boxHeight = rowCount * tileHeight;
        // Position 2 centres the box vertically, 3 pins it to the top and 4 to the bottom. Any
        // other value returns with the box inactive, after the minimap has already been hidden and
        // inputEnabled set.
        switch (position) {
            case 2: {
                centre.y = Screen.height >> 1;
                break;
            }
            case 3: {
                centre.y = boxHeight >> 1;
                break;
            }
            case 4: {
                centre.y = Screen.height - (boxHeight >> 1);
                break;
            }
            default: {
                return;
            }
        }
        // A box taller than the screen would start above 0, so the centre is clamped to keep its
        // top edge at 0.
        if (centre.y - (boxHeight >> 1) < 0) {
            centre.y = boxHeight >> 1;
        }
        // boxRect starts one tile high around the centre, while fullRect holds the final bounds;
        // update grows boxRect toward fullRect.
        boxRect.setBounds(centre.x - (boxWidth >> 1), centre.y - (tileHeight >> 1), centre.x + (boxWidth >> 1), centre.y + (tileHeight >> 1));
        int boxTop = centre.y - (boxHeight >> 1);
        int boxBottom = centre.y + (boxHeight >> 1);
        fullRect.setBounds(boxRect.left, boxTop, boxRect.right, boxBottom);
        boxSize.setBounds(0, 0, boxWidth, boxHeight);
        tileGrid.setBounds(0, 0, columns, rowCount);
        timer = duration;
        active = true;
    }

    public static final void appendTextId(int ch) {
        if (active) {
            return;
        }
        // Appends the string that Text.get returns for the given id; like the other appends, it is
        // ignored while the box is showing.
        text = new StringBuffer().append(text).append(Text.get(ch)).toString();
    }

    public static final void appendText(String str) {
        if (active) {
            return;
        }
        text = new StringBuffer().append(text).append(str).toString();
    }

    public static final void appendNumber(int value, boolean withDollar) {
        if (active) {
            return;
        }
        if (withDollar) {
            text = new StringBuffer().append(text).append("$").toString();
        }
        text = new StringBuffer().append(text).append(Integer.toString(value)).toString();
    }

    public static final void appendLineBreak() {
        if (active) {
            return;
        }
        text = new StringBuffer().append(text).append(Text.symbols[4]).toString();
    }

    public static final void update() {
        if (!active) {
            return;
        }
        // noiseFrame counts down one per update and wraps to the tile sprite's last frame, cycling
        // the tile animation.
        --noiseFrame;
        if (noiseFrame < 0) {
            noiseFrame = Draw.getFrameCount(Draw.IMG_BG_TILE) - 1;
        }
        if (hintRising) {
            --hintY;
            // The hint rises one pixel per update and stops just past half a corner sprite's
            // height above the screen bottom.
            int stopY = Screen.height - (Draw.getHeight(Draw.IMG_ROUND_CORNER) >> 1);
            if (hintY < stopY) {
                hintRising = false;
            }
        }
        int tileHeight = Draw.getHeight(Draw.IMG_BG_TILE);
        if (opening) {
            // While opening, each update adds half a tile above and half a tile below, one tile of
            // height in total.
            boxRect.setBounds(boxRect.left, boxRect.top - (tileHeight >> 1), boxRect.right, boxRect.bottom + (tileHeight >> 1));
        }
        // Once the box passes fullRect's top, it snaps to the full bounds and opening ends; input
        // and border drawing wait for this.
        if (boxRect.top < fullRect.top) {
            boxRect.setBounds(boxRect.left, fullRect.top, boxRect.right, fullRect.bottom);
            opening = false;
        }
        // The decrement happens after the test: with duration 3, the box survives updates that
        // read 3, 2, 1 and 0, and resets on the fifth update, when it reads -1.
        if (timer-- < 0) {
            TextEntry.reset();
        }
    }

    public static final void onKey(int keyCode) {
        if (!inputEnabled || opening) {
            return;
        }
        // Scrolling moves by one text line height. Keys 2 and 12 shift the box down only while its
        // top is at or above 0. Keys 8 and 14 shift it up only while its bottom is at or below the
        // screen bottom. Keys 5, 16 and 18 close it.
        int step = Text.lineHeight();
        switch (keyCode) {
            case 2:
            case 12: {
                if (boxRect.top <= 0) {
                    boxRect.top += step;
                    boxRect.bottom += step;
                    // Both rectangles shift together, so the comparison in update does not snap
                    // the box back.
                    fullRect.top += step;
                    fullRect.bottom += step;
                    break;
                }
                break;
            }
            case 8:
            case 14: {
                if (boxRect.bottom < Screen.height) {
                    break;
                }
                boxRect.top -= step;
                boxRect.bottom -= step;
                fullRect.top -= step;
                fullRect.bottom -= step;
                break;
            }
            case 5:
            case 16:
            case 18: {
                TextEntry.reset();
                break;
            }
        }
    }

    public static final void paint(Graphics g) {
        if (!active) {
            return;
        }
        int borderWidth = Draw.getWidth(Draw.IMG_BORDER);
        int borderHeight = Draw.getHeight(Draw.IMG_BORDER);
        int tileHeight = Draw.getHeight(Draw.IMG_BG_TILE);
        int tileWidth = Draw.getWidth(Draw.IMG_BG_TILE);
        g.setColor(0);
        g.fillRect(boxRect.left, boxRect.top, boxRect.width, boxRect.height);
        int x = boxRect.left;
        // Tiles cover the box from its top-left corner in tile steps, and the last column or row
        // may extend past the right or bottom edge.
        while (x < boxRect.right) {
            int y = boxRect.top;
            while (y < boxRect.bottom) {
                Draw.drawSprite(g, Draw.IMG_BG_TILE, noiseFrame, x, y);
                y += tileHeight;
            }
            x += tileWidth;
        }
        if (!opening) {
            int rightEdge = boxRect.right - borderWidth;
            int leftEdge = boxRect.left;
            int rowY = boxRect.top;
            // Side pieces are drawn for rows 1 through rows-2 only, starting at the box top, so a
            // 3-row grid gets one piece per side.
            int rowCount = tileGrid.height - 1;
            int i = 1;
            while (i < rowCount) {
                Draw.drawSprite(g, Draw.IMG_BORDER, 3, leftEdge, rowY);
                Draw.drawSprite(g, Draw.IMG_BORDER, 4, rightEdge, rowY);
                rowY += borderHeight;
                ++i;
            }
            int colX = leftEdge + borderWidth;
            int bottomEdge = boxRect.bottom - borderHeight;
            // Top and bottom edge pieces start one border width in and number the column count
            // minus two.
            int columnCount = tileGrid.width - 1;
            int i2 = 1;
            while (i2 < columnCount) {
                Draw.drawSprite(g, Draw.IMG_BORDER, 1, colX, boxRect.top);
                Draw.drawSprite(g, Draw.IMG_BORDER, 6, colX, bottomEdge);
                colX += borderWidth;
                ++i2;
            }
            Draw.drawSprite(g, Draw.IMG_BORDER, 0, leftEdge, boxRect.top);
            Draw.drawSprite(g, Draw.IMG_BORDER, 2, rightEdge, boxRect.top);
            Draw.drawSprite(g, Draw.IMG_BORDER, 5, leftEdge, bottomEdge);
            Draw.drawSprite(g, Draw.IMG_BORDER, 7, rightEdge, bottomEdge);
            int textX;
            // The text starts 5 pixels inside the box, or at x 3 when that would be left of the
            // screen.
            if ((textX = boxRect.left + 5) < 0) {
                textX = 3;
            }
            Text.drawString(g, text, textX, boxRect.top, 2, 0);
        }
        if (inputEnabled && !GameCanvas.smallScreen) {
            int hintX = centre.x - (borderWidth >> 1) - Draw.getWidth(Draw.IMG_ROUND_CORNER);
            // The hint backing needs nonzero detail and values[7] at zero, while the Text.drawText
            // call below runs either way.
            if (Screen.detail != 0 && GameState.values[7] == 0) {
                Draw.drawSprite(g, Draw.IMG_ROUND_CORNER, 0, hintX, hintY);
                int hintTileX = hintX + Draw.getWidth(Draw.IMG_ROUND_CORNER);
                Draw.drawSprite(g, Draw.IMG_BG_TILE, 0, hintTileX, hintY);
                Draw.drawSprite(g, Draw.IMG_ROUND_CORNER, 1, hintTileX + Draw.getWidth(Draw.IMG_BG_TILE), hintY);
            }
            Text.drawText(g, 54, Screen.width >> 1, hintY, 2, 2);
        }
    }

    static {
        // The objects are created once here; reset reuses them and does not allocate, so it relies
        // on this block having run.
        fullRect = new Rect();
        boxRect = new Rect();
        tileGrid = new Rect();
        boxSize = new Rect();
        centre = new Point2();
        hintY = Screen.height;
        hintRising = true;
        active = false;
        text = new String();
    }
}
