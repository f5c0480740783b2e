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
    private static Point firstValuePos = new Point();
    private static Point secondValuePos = new Point();
    private static Point pagePos = new Point();
    private static Point moneyPos = new Point();
    private static Point slashPos = new Point();
    private static Point totalPos = new Point();
    private static Point secondLabelPos = new Point();
    private static Point labelPos = new Point();
    private static Point dividerPos = new Point();
    private static EffectPool popup;
    private static boolean useImages = true;
    private static Image cacheImage;
    private static Image sideImage;

    public static final void refresh() {
        if (Screen.activeCount > 0 && GameState.settings[7] == 0 && !GameCanvas.smallScreen) {
            dirty = true;
        }
        moneyText = Integer.toString(GameConfig.cellHeight + GameConfig.startDelay * GameMap.difficulty);
        setPage(0);
        setMoney(GameConfig.maxTime);
        setFirstValue(GameConfig.cellWidth);
        if (GameState.gameType == 1) {
            setSecondValue(GameConfig.cellWidth);
        }
        if (useImages) {
            String dontCare;
            int cacheWidth;
            if (GameState.gameType == 0) {
                dontCare = "24/25 30";
                cacheWidth = Text.width("24/25 30") + (Draw.width(18) << 1);
            } else {
                dontCare = "24 30 30";
                cacheWidth = Text.width("24 30 30") + Draw.width(18) * 3;
            }
            int sideWidth;
            String maxMoney = "$300000";
            sideWidth = Text.width("$300000");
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
            int spacing = Draw.width(18);
            topY += spacing;
            pagePos.set(topY, 0);
            topY += Text.width(pageText);
            if (GameState.gameType == 0) {
                slashPos.set(topY, 0);
                topY += Text.width("/");
                dividerPos.set(topY, 0);
                topY += Text.width(moneyText);
            }
            totalPos.set(topY, 0);
            topY += spacing;
            firstValuePos.set(topY, 0);
            topY += Text.width(firstText);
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
                int spacing = Draw.width(19);
                int x = 0;
                while (x < width) {
                    Draw.drawSprite(g, 19, 0, x, 0);
                    x += spacing;
                }
            } else {
                Draw.drawSprite(g, 19, 0, 0, -18);
                int leftX = 0;
                leftX += Draw.width(19);
                Draw.drawSprite(g, 19, 0, leftX, -18);
                Draw.drawSprite(g, 21, 1, leftX += Draw.width(19), -18);
            }
        }
        Draw.drawSprite(g, 18, 2, labelPos.x, labelPos.y);
        Text.draw(g, pageText, pagePos.x, pagePos.y, 2, 0);
        if (GameState.gameType == 0) {
            Text.draw(g, "/", slashPos.x, slashPos.y, 1, 0);
            Text.draw(g, moneyText, dividerPos.x, dividerPos.y, 2, 0);
        }
        Draw.drawSprite(g, 18, 0, totalPos.x, totalPos.y);
        Text.draw(g, firstText, firstValuePos.x, firstValuePos.y, 2, 0);
        if (GameState.gameType == 1) {
            Draw.drawSprite(g, 18, 1, secondLabelPos.x, secondLabelPos.y);
            Text.draw(g, secondText, secondValuePos.x, secondValuePos.y, 2, 0);
        }
    }

    private static final void paintRight(Graphics g) {
        if (useImages) {
            g.setColor(0);
            g.fillRect(0, 0, cacheImage.getWidth(), cacheImage.getHeight());
        }
        if (dirty) {
            if (useImages) {
                int width = sideImage.getWidth();
                int spacing = Draw.width(19);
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
            Text.draw(g, moneyDisplay, width, moneyPos.y, 2, 1);
        } else {
            Text.draw(g, moneyDisplay, moneyPos.x, moneyPos.y, 2, 1);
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
