import javax.microedition.lcdui.Graphics;

public final class TextEntry {

    private static Rect leftRect;
    private static Rect cursorRect;
    private static Rect rightRect;
    private static Rect barRect;
    private static int frameIndex;
    private static boolean atStart = true;
    public static boolean active;
    private static int timer;
    private static int yPos;
    private static boolean moving;
    private static Point2 centre;
    private static String text;
    private static boolean inputEnabled;

    public static final void reset() {
        rightRect.reset();
        barRect.reset();
        leftRect.reset();
        cursorRect.reset();
        yPos = Screen.height;
        moving = true;
        active = false;
        frameIndex = 0;
        atStart = true;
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
        int dialogHeight = Draw.getHeight(19);
        int dialogWidth = Draw.getWidth(19);
        atStart = true;
        int maxWidth;
        int messageWidth = Text.stringWidth(text);
        if (messageWidth >= Screen.width) {
            maxWidth = Screen.width / dialogWidth + 1;
        } else {
            maxWidth = messageWidth / dialogWidth + 1;
        }
        int dialogWidth2 = maxWidth * dialogWidth;
        int textHeight = Text.stringHeight(text);
        int rowCount = textHeight / dialogHeight + 1;
        int maxHeight = rowCount * dialogHeight;
        switch (position) {
            case 2: {
                centre.y = Screen.height >> 1;
                break;
            }
            case 3: {
                centre.y = maxHeight >> 1;
                break;
            }
            case 4: {
                centre.y = Screen.height - (maxHeight >> 1);
                break;
            }
            default: {
                return;
            }
        }
        if (centre.y - (maxHeight >> 1) < 0) {
            centre.y = maxHeight >> 1;
        }
        cursorRect.setBounds(centre.x - (dialogWidth2 >> 1), centre.y - (dialogHeight >> 1), centre.x + (dialogWidth2 >> 1), centre.y + (dialogHeight >> 1));
        int topY2 = centre.y - (maxHeight >> 1);
        int bottomY = centre.y + (maxHeight >> 1);
        leftRect.setBounds(cursorRect.left, topY2, cursorRect.right, bottomY);
        barRect.setBounds(0, 0, dialogWidth2, maxHeight);
        rightRect.setBounds(0, 0, maxWidth, rowCount);
        timer = duration;
        active = true;
    }

    public static final void appendChar(int ch) {
        if (active) {
            return;
        }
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

    public static final void appendSymbol() {
        if (active) {
            return;
        }
        text = new StringBuffer().append(text).append(Text.symbols[4]).toString();
    }

    public static final void scroll() {
        if (!active) {
            return;
        }
        --frameIndex;
        if (frameIndex < 0) {
            frameIndex = Draw.getFrameCount(19) - 1;
        }
        if (moving) {
            --yPos;
            int stopY = Screen.height - (Draw.getHeight(21) >> 1);
            if (yPos < stopY) {
                moving = false;
            }
        }
        int tileHeight = Draw.getHeight(19);
        if (atStart) {
            cursorRect.setBounds(cursorRect.left, cursorRect.top - (tileHeight >> 1), cursorRect.right, cursorRect.bottom + (tileHeight >> 1));
        }
        if (cursorRect.top < leftRect.top) {
            cursorRect.setBounds(cursorRect.left, leftRect.top, cursorRect.right, leftRect.bottom);
            atStart = false;
        }
        if (timer-- < 0) {
            TextEntry.reset();
        }
    }

    public static final void onKey(int keyCode) {
        if (!inputEnabled || atStart) {
            return;
        }
        int step = Text.lineHeight();
        switch (keyCode) {
            case 2:
            case 12: {
                if (cursorRect.top <= 0) {
                    cursorRect.top += step;
                    cursorRect.bottom += step;
                    leftRect.top += step;
                    leftRect.bottom += step;
                    break;
                }
                break;
            }
            case 8:
            case 14: {
                if (cursorRect.bottom < Screen.height) {
                    break;
                }
                cursorRect.top -= step;
                cursorRect.bottom -= step;
                leftRect.top -= step;
                leftRect.bottom -= step;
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
        int skipWidth = Draw.getWidth(20);
        int skipHeight = Draw.getHeight(20);
        int spacing = Draw.getHeight(19);
        int tileWidth = Draw.getWidth(19);
        g.setColor(0);
        g.fillRect(cursorRect.left, cursorRect.top, cursorRect.width, cursorRect.height);
        int x = cursorRect.left;
        while (x < cursorRect.right) {
            int y = cursorRect.top;
            while (y < cursorRect.bottom) {
                Draw.drawSprite(g, 19, frameIndex, x, y);
                y += spacing;
            }
            x += tileWidth;
        }
        if (!atStart) {
            int rightEdge = cursorRect.right - skipWidth;
            int leftEdge = cursorRect.left;
            int topEdge = cursorRect.top;
            int rowCount = rightRect.height - 1;
            int i = 1;
            while (i < rowCount) {
                Draw.drawSprite(g, 20, 3, leftEdge, topEdge);
                Draw.drawSprite(g, 20, 4, rightEdge, topEdge);
                topEdge += skipHeight;
                ++i;
            }
            int colX = leftEdge + skipWidth;
            int bottomEdge = cursorRect.bottom - skipHeight;
            int spacing2 = rightRect.width - 1;
            int i2 = 1;
            while (i2 < spacing2) {
                Draw.drawSprite(g, 20, 1, colX, cursorRect.top);
                Draw.drawSprite(g, 20, 6, colX, bottomEdge);
                colX += skipWidth;
                ++i2;
            }
            Draw.drawSprite(g, 20, 0, leftEdge, cursorRect.top);
            Draw.drawSprite(g, 20, 2, rightEdge, cursorRect.top);
            Draw.drawSprite(g, 20, 5, leftEdge, bottomEdge);
            Draw.drawSprite(g, 20, 7, rightEdge, bottomEdge);
            int textX;
            if ((textX = cursorRect.left + 5) < 0) {
                textX = 3;
            }
            Text.drawString(g, text, textX, cursorRect.top, 2, 0);
        }
        if (inputEnabled && !GameCanvas.smallScreen) {
            int arrowX = centre.x - (skipWidth >> 1) - Draw.getWidth(21);
            if (Screen.detail != 0 && GameState.values[7] == 0) {
                Draw.drawSprite(g, 21, 0, arrowX, yPos);
                int barX = arrowX + Draw.getWidth(21);
                Draw.drawSprite(g, 19, 0, barX, yPos);
                Draw.drawSprite(g, 21, 1, barX + Draw.getWidth(19), yPos);
            }
            Text.drawText(g, 54, Screen.width >> 1, yPos, 2, 2);
        }
    }

    static {
        leftRect = new Rect();
        cursorRect = new Rect();
        rightRect = new Rect();
        barRect = new Rect();
        centre = new Point2();
        yPos = Screen.height;
        moving = true;
        active = false;
        text = new String();
    }
}
