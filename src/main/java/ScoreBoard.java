import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScoreBoard {

    private static boolean dirty = false;
    public static boolean redraw = true;
    private static String firstText = "";
    private static int firstValue;
    private static String secondText;
    private static int secondValue;
    private static String pageText = "";
    private static int pageValue;
    private static String moneyText = "";
    private static String moneyDisplay = "";
    private static int moneyValue;
    private static Point2 firstValuePos = new Point2();
    private static Point2 secondValuePos = new Point2();
    private static Point2 pagePos = new Point2();
    private static Point2 moneyPos = new Point2();
    private static Point2 slashPos = new Point2();
    private static Point2 totalPos = new Point2();
    private static Point2 secondLabelPos = new Point2();
    private static Point2 labelPos = new Point2();
    private static Point2 dividerPos = new Point2();
    private static EffectPool popup;
    private static boolean useImages = true;
    private static Image cacheImage;
    private static Image sideImage;

    public static final void refresh() {
        if (Screen.detail > 0 && GameState.values[7] == 0 && !GameCanvas.smallScreen) {
            dirty = true;
        }
        moneyText = Integer.toString(GameConfig.baseWaveCount + GameConfig.wavesPerDifficulty * GameMap.difficulty);
        setPage(0);
        setMoney(GameConfig.startMoney);
        setFirstValue(GameConfig.startLives);
        if (GameState.mode == 1) {
            setSecondValue(GameConfig.startLives);
        }
        if (useImages) {
            String dontCare;
            int cacheWidth;
            if (GameState.mode == 0) {
                dontCare = "24/25 30";
                cacheWidth = Text.stringWidth("24/25 30") + (Draw.getWidth(18) << 1);
            } else {
                dontCare = "24 30 30";
                cacheWidth = Text.stringWidth("24 30 30") + Draw.getWidth(18) * 3;
            }
            int sideWidth;
            String maxMoney = "$300000";
            sideWidth = Text.stringWidth("$300000");
            try {
                if (cacheImage == null) {
                    cacheImage = Image.createImage(cacheWidth, Text.lineHeight());
                } else if (cacheImage.getWidth() != cacheWidth) {
                    cacheImage = Image.createImage(cacheWidth, Text.lineHeight());
                }
                if (sideImage == null) {
                    sideImage = Image.createImage(sideWidth, Text.lineHeight());
                }
            } catch (Throwable throwable) {
                cacheImage = null;
                sideImage = null;
                useImages = false;
            }
        }
        popup = new EffectPool(15);
    }

    public static final void tick() {
        if (MapEffect.totalOffset >= 0) {
            MapEffect.totalOffset--;
        }
        if (popup != null) {
            popup.updateAll();
        }
    }

    public static final void paint(Graphics g) {
        if (redraw) {
            labelPos.set(0, 0);
            int topY = 0;
            int spacing = Draw.getWidth(18);
            topY += spacing;
            pagePos.set(topY, 0);
            topY += Text.stringWidth(pageText);
            if (GameState.mode == 0) {
                slashPos.set(topY, 0);
                topY += Text.stringWidth("/");
                dividerPos.set(topY, 0);
                topY += Text.stringWidth(moneyText);
            }
            totalPos.set(topY, 0);
            topY += spacing;
            firstValuePos.set(topY, 0);
            topY += Text.stringWidth(firstText);
            secondLabelPos.set(topY, 0);
            topY += spacing;
            secondValuePos.set(topY, 0);
            moneyPos.set(Screen.width, 0);
        }
        if (useImages) {
            if (redraw) {
                Graphics cacheGraphics = cacheImage.getGraphics();
                Graphics sideGraphics = sideImage.getGraphics();
                paintLeft(cacheGraphics);
                paintRight(sideGraphics);
            }
            g.drawImage(cacheImage, 0, 0, 0);
            int sideX = Screen.width - sideImage.getWidth();
            g.drawImage(sideImage, sideX, 0, 0);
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
            g.setColor(0);
            g.fillRect(0, 0, cacheImage.getWidth(), cacheImage.getHeight());
        }
        if (dirty) {
            if (useImages) {
                int width = cacheImage.getWidth();
                int spacing = Draw.getWidth(19);
                int x = 0;
                while (x < width) {
                    Draw.drawSprite(g, 19, 0, x, 0);
                    x += spacing;
                }
            } else {
                Draw.drawSprite(g, 19, 0, 0, -18);
                int leftX = 0;
                leftX += Draw.getWidth(19);
                Draw.drawSprite(g, 19, 0, leftX, -18);
                Draw.drawSprite(g, 21, 1, leftX += Draw.getWidth(19), -18);
            }
        }
        Draw.drawSprite(g, 18, 2, labelPos.x, labelPos.y);
        Text.drawString(g, pageText, pagePos.x, pagePos.y, 2, 0);
        if (GameState.mode == 0) {
            Text.drawString(g, "/", slashPos.x, slashPos.y, 1, 0);
            Text.drawString(g, moneyText, dividerPos.x, dividerPos.y, 2, 0);
        }
        Draw.drawSprite(g, 18, 0, totalPos.x, totalPos.y);
        Text.drawString(g, firstText, firstValuePos.x, firstValuePos.y, 2, 0);
        if (GameState.mode == 1) {
            Draw.drawSprite(g, 18, 1, secondLabelPos.x, secondLabelPos.y);
            Text.drawString(g, secondText, secondValuePos.x, secondValuePos.y, 2, 0);
        }
    }

    private static final void paintRight(Graphics g) {
        if (useImages) {
            g.setColor(0);
            g.fillRect(0, 0, sideImage.getWidth(), sideImage.getHeight());
        }
        if (dirty) {
            if (useImages) {
                int width = sideImage.getWidth();
                int spacing = Draw.getWidth(19);
                int x = 0;
                while (x < width) {
                    Draw.drawSprite(g, 19, 0, x, 0);
                    x += spacing;
                }
            } else {
                Draw.drawSprite(g, 19, 0, Screen.width - 36, -18);
                Draw.drawSprite(g, 21, 0, Screen.width - 54, -18);
            }
        }
        if (useImages) {
            int width = sideImage.getWidth();
            Text.drawString(g, moneyDisplay, width, moneyPos.y, 2, 1);
        } else {
            Text.drawString(g, moneyDisplay, moneyPos.x, moneyPos.y, 2, 1);
        }
    }

    public static final void setPage(int page) {
        if (page == pageValue) {
            return;
        }
        pageValue = page;
        pageText = Integer.toString(page);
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
        moneyDisplay = new StringBuffer().append("$").append(Integer.toString(amount)).toString();
        redraw = true;
    }

    public static final void showPopup(int value) {
        popup.add(value, 1, -1, -1);
    }

    public static final void showText(String message) {
        popup.addText(message);
    }
}
