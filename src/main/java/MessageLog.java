/*
 * Keeps the last ten text lines for a network screen and draws them over a tiled background.
 * addLine, addLabeledLine and addIndentedLine format a line as outgoing, sender-prefixed or
 * indented, and push it through appendLine, which shifts older lines up. draw scrolls the list up
 * once it grows into the bottom margin. onKey maps keys to connect, open a dialog, disconnect or
 * change state, according to GameState.stateCode.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageLog {

    private static String[] messages = null;
    private static MessageLog instance;
    /**
     * Vertical pixel shift used for drawing, zero or negative; draw lowers it so the last line
     * stays above the bottom margin.
     */
    private static int scrollOffset;

    private MessageLog() {
    }

    public static final boolean tryInit() {
        // Checks if an instance can be created based on network availability.
        if (NetworkManager.connection == null) {
            return false;
        }
        try {
            instance = new MessageLog();
            return true;
        } catch (Throwable e) {
            instance = null;
            return false;
        }
    }

    public static final void reset() {
        scrollOffset = 0;
        messages = null;
    }

    /**
     * Lines are stored whether or not tryInit manages to create the instance.
     */
    private static final String appendLine(String text, boolean outgoing, String sender, boolean indent) {
        if (instance == null) {
            tryInit();
        }
        if (messages == null) {
            // On first use all ten slots are filled with empty strings, so draw skips them until
            // real lines arrive.
            messages = new String[10];
            for (int i = 0; i < messages.length; i++) {
                messages[i] = "";
            }
        }
        // Drops the oldest line at index 0 and frees the last slot for the new one.
        for (int i = 0; i < messages.length - 1; i++) {
            messages[i] = messages[i + 1];
        }
        if (outgoing) {
            messages[messages.length - 1] = new StringBuffer().append("< ").append(text).toString();
        } else if (indent) {
            // A leading space marks an indented line, and draw uses it to pick a different text
            // style.
            messages[messages.length - 1] = new StringBuffer().append(' ').append(text).toString();
        } else {
            messages[messages.length - 1] = new StringBuffer().append(sender).append(": ").append(text).toString();
        }
        return messages[messages.length - 1];
    }

    public static final String addLine(String text) {
        return appendLine(text, true, null, false);
    }

    public static final String addLabeledLine(String text, String sender) {
        return appendLine(text, false, sender, false);
    }

    public static final String addIndentedLine(String text) {
        return appendLine(text, false, null, true);
    }

    public static final void onKey(int keyCode) {

        switch (GameState.stateCode) {
            default:
                return;

            case 59496:
                switch (keyCode) {
                    default:
                        return;
                    case 17:
                        // Connects only when not already connected.
                        if (!NetworkManager.connected) {
                            NetworkManager.connect();
                            return;
                        }
                        return;
                    case 16:
                        Dialog.open(98, "", 8, 120, 0);
                        return;
                    case 18:
                        NetworkManager.disconnect();
                        return;
                }

            case 59497:
                switch (keyCode) {
                    default:
                        return;
                    case 18:
                        GameState.stateCode = -134211507;
                        return;
                }

            case 268494951:
                switch (keyCode) {
                    default:
                        return;
                    case 17:
                        return;
                    case 18:
                        GameState.stateCode = 511576065;
                        return;
                    case 16:
                        Dialog.open(98, "", 8, 120, 0);
                        return;
                }
        }
    }

    public static final void draw(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
        SpriteCache.drawTiledBackground(g);
        int yPos;
        if (messages != null) {
            yPos = scrollOffset;
            for (int i = 0; i < messages.length; i++) {
                if (messages[i] != null && !messages[i].equals("")) {
                    // Lines that do not start with a space use style 2 and indented ones use style
                    // 1; the value drawString returns becomes the next line's y.
                    if (messages[i].charAt(0) != ' ') {
                        yPos = TextRenderer.drawString(g, messages[i], 5, yPos + 5, 2, 0);
                    } else {
                        yPos = TextRenderer.drawString(g, messages[i], 5, yPos + 5, 1, 0);
                    }
                }
            }
            // If the last line ends below screenHeight - 20, the list shifts up by the excess:
            // yPos 150 on a 160-pixel screen lowers scrollOffset by 10.
            if (yPos > DisplayConfig.screenHeight - 20) {
                scrollOffset += (DisplayConfig.screenHeight - 20) - yPos;
            }
        }

        // The top bar shows while disconnected, except in state 59497.
        if (GameState.stateCode != 59497 && !NetworkManager.connected) {
            SpriteCache.drawTopBar(g, 91);
        }
        SpriteCache.drawBottomBar(g, 34);
    }
}
