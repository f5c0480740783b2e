/*
 * Static heads-up display that shows a wave number, one or two counters and a money amount along
 * the top edge, with a pool of popup effects drawn over them. refresh resets the values for a new
 * game and sizes two offscreen images. Each set method stores a value only when it differs, and
 * then raises redraw. paint recomputes the layout and repaints the offscreen images only while
 * redraw is set, then blits them every frame. When the images cannot be created, paint draws
 * straight onto the target instead. popup is null until refresh runs, so showPopup and showText
 * depend on it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreBoard {

    /**
     * Set by refresh only when detail is above zero, values[7] is zero and the screen is not
     * small; nothing in this class sets it back to false.
     */
    private static boolean showBackground = false;
    /**
     * Dirty flag that any setter raises on a real change and that the end of paint clears; it is
     * public, so code outside this class may set it too.
     */
    public static boolean redraw = true;
    private static String firstText = "";
    private static int firstValue;
    private static String secondText;
    private static int secondValue;
    private static String waveText = "";
    private static int waveValue;
    private static String waveCountText = "";
    private static String moneyDisplay = "";
    private static int moneyValue;
    private static Point2 firstValuePos = new Point2();
    private static Point2 secondValuePos = new Point2();
    private static Point2 wavePos = new Point2();
    private static Point2 moneyPos = new Point2();
    private static Point2 slashPos = new Point2();
    private static Point2 firstIconPos = new Point2();
    private static Point2 secondIconPos = new Point2();
    private static Point2 waveIconPos = new Point2();
    private static Point2 waveCountPos = new Point2();
    private static EffectPool popup;
    /**
     * Becomes false for good if creating either offscreen image throws; paint then draws every
     * frame directly onto the target Graphics.
     */
    private static boolean useImages = true;
    private static Image leftImage;
    private static Image rightImage;

    public static final void refresh() {
        if (Screen.detail > 0 && GameState.values[7] == 0 && !GameCanvas.smallScreen) {
            showBackground = true;
        }
        // The total shown after the slash is the base count plus the per-difficulty waves times
        // the difficulty; for example, 10 + 5 * 2 = 20.
        waveCountText = Integer.toString(GameConfig.baseWaveCount + GameConfig.wavesPerDifficulty * GameMap.difficulty);
        // waveValue starts at 0, so on the first refresh this call returns early and waveText
        // stays empty until a different wave is set.
        setWave(0);
        setMoney(GameConfig.startMoney);
        setFirstValue(GameConfig.startLives);
        if (GameState.mode == GameState.HC_MODE_MATCHUP) {
            setSecondValue(GameConfig.startLives);
        }
        if (useImages) {
            int leftWidth;
            if (GameState.mode == GameState.HC_MODE_SINGLEPLAYER) {
                leftWidth = Text.stringWidth("24/25 30") + (Draw.getWidth(Draw.IMG_HEART_ICON) << 1);
            } else {
                leftWidth = Text.stringWidth("24 30 30") + Draw.getWidth(Draw.IMG_HEART_ICON) * 3;
            }
            int rightWidth;
            rightWidth = Text.stringWidth("$300000");
            try {
                // The left image is rebuilt whenever the mode changes its needed width. The right
                // image has a fixed width and is created only once.
                if (leftImage == null) {
                    leftImage = Image.createImage(leftWidth, Text.lineHeight());
                } else if (leftImage.getWidth() != leftWidth) {
                    leftImage = Image.createImage(leftWidth, Text.lineHeight());
                }
                if (rightImage == null) {
                    rightImage = Image.createImage(rightWidth, Text.lineHeight());
                }
            } catch (Throwable throwable) {
                leftImage = null;
                rightImage = null;
                useImages = false;
            }
        }
        // Each refresh builds a new pool of 15, which drops any popups still showing.
        popup = new EffectPool(15);
    }

    public static final void tick() {
        // Counts MapEffect.totalOffset down by one per tick and stops once it reaches -1.
        if (MapEffect.totalOffset >= 0) {
            MapEffect.totalOffset--;
        }
        if (popup != null) {
            popup.updateAll();
        }
    }

    public static final void paint(Graphics g) {
        if (redraw) {
            // Layout runs left to right: the wave icon at 0, then the wave text one icon width in,
            // then the slash and the total in single player, then each icon followed by its value.
            // With 10-pixel icons and a 12-pixel wave text in other modes, the first icon lands at
            // x 22 and its value at x 32.
            waveIconPos.set(0, 0);
            int x = 0;
            int iconWidth = Draw.getWidth(Draw.IMG_HEART_ICON);
            x += iconWidth;
            wavePos.set(x, 0);
            x += Text.stringWidth(waveText);
            if (GameState.mode == GameState.HC_MODE_SINGLEPLAYER) {
                slashPos.set(x, 0);
                x += Text.stringWidth("/");
                waveCountPos.set(x, 0);
                x += Text.stringWidth(waveCountText);
            }
            firstIconPos.set(x, 0);
            x += iconWidth;
            firstValuePos.set(x, 0);
            x += Text.stringWidth(firstText);
            secondIconPos.set(x, 0);
            x += iconWidth;
            secondValuePos.set(x, 0);
            // moneyPos.x is the screen width; paintRight uses it only when drawing without images.
            moneyPos.set(Screen.width, 0);
        }
        if (useImages) {
            if (redraw) {
                // The offscreen images are repainted only when redraw is set; otherwise the cached
                // pixels are blitted unchanged.
                Graphics leftGraphics = leftImage.getGraphics();
                Graphics rightGraphics = rightImage.getGraphics();
                paintLeft(leftGraphics);
                paintRight(rightGraphics);
            }
            g.drawImage(leftImage, 0, 0, 0);
            // Places the right image flush against the right screen edge.
            int sideX = Screen.width - rightImage.getWidth();
            g.drawImage(rightImage, sideX, 0, 0);
        } else {
            paintLeft(g);
            paintRight(g);
        }
        if (popup != null) {
            popup.drawVisible(g);
        }
        redraw = false;
    }

    private static final void paintLeft(Graphics g) {
        if (useImages) {
            // Clearing to black first stops old digits from showing through when a number gets
            // shorter.
            g.setColor(0);
            g.fillRect(0, 0, leftImage.getWidth(), leftImage.getHeight());
        }
        if (showBackground) {
            if (useImages) {
                int width = leftImage.getWidth();
                int spacing = Draw.getWidth(Draw.IMG_BG_TILE);
                int x = 0;
                while (x < width) {
                    Draw.drawSprite(g, Draw.IMG_BG_TILE, 0, x, 0);
                    x += spacing;
                }
            } else {
                Draw.drawSprite(g, Draw.IMG_BG_TILE, 0, 0, -18);
                int leftX = 0;
                leftX += Draw.getWidth(Draw.IMG_BG_TILE);
                Draw.drawSprite(g, Draw.IMG_BG_TILE, 0, leftX, -18);
                Draw.drawSprite(g, Draw.IMG_ROUND_CORNER, 1, leftX += Draw.getWidth(Draw.IMG_BG_TILE), -18);
            }
        }
        // Heart frame 2 marks the wave, and frames 0 and 1 mark the first and second values.
        Draw.drawSprite(g, Draw.IMG_HEART_ICON, 2, waveIconPos.x, waveIconPos.y);
        Text.drawString(g, waveText, wavePos.x, wavePos.y, 2, 0);
        if (GameState.mode == GameState.HC_MODE_SINGLEPLAYER) {
            Text.drawString(g, "/", slashPos.x, slashPos.y, 1, 0);
            Text.drawString(g, waveCountText, waveCountPos.x, waveCountPos.y, 2, 0);
        }
        Draw.drawSprite(g, Draw.IMG_HEART_ICON, 0, firstIconPos.x, firstIconPos.y);
        Text.drawString(g, firstText, firstValuePos.x, firstValuePos.y, 2, 0);
        // The second value is drawn only in matchup mode, although paint computes its position in
        // every mode.
        if (GameState.mode == GameState.HC_MODE_MATCHUP) {
            Draw.drawSprite(g, Draw.IMG_HEART_ICON, 1, secondIconPos.x, secondIconPos.y);
            Text.drawString(g, secondText, secondValuePos.x, secondValuePos.y, 2, 0);
        }
    }

    private static final void paintRight(Graphics g) {
        if (useImages) {
            g.setColor(0);
            g.fillRect(0, 0, rightImage.getWidth(), rightImage.getHeight());
        }
        if (showBackground) {
            if (useImages) {
                int width = rightImage.getWidth();
                int spacing = Draw.getWidth(Draw.IMG_BG_TILE);
                int x = 0;
                while (x < width) {
                    Draw.drawSprite(g, Draw.IMG_BG_TILE, 0, x, 0);
                    x += spacing;
                }
            } else {
                Draw.drawSprite(g, Draw.IMG_BG_TILE, 0, Screen.width - 36, -18);
                Draw.drawSprite(g, Draw.IMG_ROUND_CORNER, 0, Screen.width - 54, -18);
            }
        }
        if (useImages) {
            int width = rightImage.getWidth();
            // Inside the image, the money is drawn at x equal to the image width instead of at
            // moneyPos.x.
            Text.drawString(g, moneyDisplay, width, moneyPos.y, 2, 1);
        } else {
            Text.drawString(g, moneyDisplay, moneyPos.x, moneyPos.y, 2, 1);
        }
    }

    public static final void setWave(int wave) {
        // Equal values return early, so an unchanged number never triggers a repaint; the other
        // setters follow the same rule.
        if (wave == waveValue) {
            return;
        }
        waveValue = wave;
        waveText = Integer.toString(wave);
        redraw = true;
    }

    public static final void setFirstValue(int value) {
        if (value == firstValue) {
            return;
        }
        firstValue = value;
        firstText = Integer.toString(value);
        redraw = true;
    }

    public static final void setSecondValue(int value) {
        if (value == secondValue) {
            return;
        }
        secondValue = value;
        secondText = Integer.toString(value);
        redraw = true;
    }

    public static final void setMoney(int amount) {
        if (amount == moneyValue) {
            return;
        }
        moneyValue = amount;
        // For example, 1500 becomes "$1500".
        moneyDisplay = new StringBuffer().append("$").append(Integer.toString(amount)).toString();
        redraw = true;
    }

    public static final void showPopup(int textId) {
        popup.add(textId, 1, -1, -1);
    }

    public static final void showText(String message) {
        popup.addText(message);
    }
}
