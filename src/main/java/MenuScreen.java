import javax.microedition.lcdui.Graphics;

/**
 * Menu screen.
 */
public final class MenuScreen {
    /**
     * Menu buttons.
     */
    private static SlotItem[] buttons;
    /**
     * Menu hint labels.
     */
    private static Button2[] labels;
    /**
     * Label being selected.
     */
    private static int selectedLabel = -1;
    /**
     * Button being selected.
     */
    private static int selectedButton = -1;
    /**
     * Message panel.
     */
    private static MessagePanel scroller;
    /**
     * Initialize flag.
     */
    private static boolean initialized = false;

    /**
     * Build menu.
     */
    public static final void build() {
        if (GameState.state == 402653348) {
            deselectAll();
            buttons[selectedButton].setSelected(true);
            if (scroller != null) {
                scroller.setTitle(getDetail());
                scroller.setBody(getCaption());
            }
            if (Screen.sizeClass != 0) {
                String ss = Text.get(219);
                ss = ss.substring(0, ss.length() - 1);
                labels[0].setText(ss + "(" + Integer.toString(GameState.checksumExtra() - getTotalCost()) + ")");
            } else {
                labels[0].setText("(" + Integer.toString(GameState.checksumExtra() - getTotalCost()) + ")");
            }
            return;
        }
        if (!initialized) {
            buttons = new SlotItem[6];
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i] == null) {
                    buttons[i] = new SlotItem((byte) i,
                            Text.get((i << 1) + 188),
                            Text.get((i << 1) + 189),
                            "",
                            (byte) GameState.values[i + 21],
                            i + 82);
                }
            }
            // Select 0
            selectedButton = 0;
            buttons[selectedButton].setSelected(true);

            labels = new Button2[3];
            if (Screen.sizeClass != 0) {
                String ss = Text.get(219);
                ss = ss.substring(0, ss.length() - 1);
                labels[0] = new Button2(ss + "(" + Integer.toString(GameState.checksumExtra() - getTotalCost()) + ")", 120);
                labels[2] = new Button2(115, 121);
                // Center the middle label between the other two
                int x = labels[0].getBounds().right + (labels[2].getBounds().left - labels[0].getBounds().right - labels[0].getBounds().width) / 2;
                labels[1] = new Button2(Text.get(228), new Rect(x, labels[0].getBounds().top, x + labels[0].getBounds().width, labels[0].getBounds().bottom), 128);
            } else {
                labels[0] = new Button2(139, 120);
                labels[0].setText("(" + Integer.toString(GameState.checksumExtra() - getTotalCost()) + ")");
                labels[1] = new Button2(140, 128);
                labels[1].setText("#");
                labels[2] = new Button2(115, 121);
            }

            if (Screen.sizeClass == 0 || Screen.sizeClass == 1) {
                scroller = new MessagePanel(
                        new Rect(
                            buttons[0].getValueLabel().getBounds().right - 7, buttons[0].getFrame().getBounds().top,
                            Screen.width, buttons[buttons.length - 1].getFrame().getBounds().bottom),
                        getDetail(),
                        getCaption());

            } else if (Screen.sizeClass == 2) {
                scroller = new MessagePanel(
                        new Rect(
                            buttons[0].getFrame().getBounds().left,
                            buttons[0].getValueLabel().getBounds().bottom - 7,
                            buttons[buttons.length - 1].getFrame().getBounds().right,
                            (Screen.height - labels[0].getBounds().height - 10)),
                            getDetail(),
                            getCaption());
            }
            initialized = true;
        }
        GameState.state = 402653348;

        deselectAll();
        buttons[selectedButton].setSelected(true);

        if (scroller != null) {
            scroller.setTitle(getDetail());
            scroller.setBody(getCaption());
        }
        if (Screen.sizeClass != 0) {
            String ss = Text.get(219);
            ss = ss.substring(0, ss.length() - 1);
            labels[0].setText(ss + "(" + Integer.toString(GameState.checksumExtra() - getTotalCost()) + ")");
        } else {
            labels[0].setText("(" + Integer.toString(GameState.checksumExtra() - getTotalCost()) + ")");
        }
    }

    /**
     * Render menu.
     * @param g Graphics
     */
    public static final void render(Graphics g) {
        if (GameState.state != 402653348) {
            return;
        }

        if ((GameState.mode == 2) && Screen.detail > 1 && GameState.level != null) {
            Draw.drawFrame(g, GameState.level.map.clipRect, 24);
        }

        scroller.paint(g);
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].paint(g);
            }
        }

        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                labels[i].paint(g);
            }
        }
    }

    /**
     * Handle keyboard events.
     * @param k Key action
     */
    public static final void handleKey(int k) {
        if (GameState.state != 402653348) {
            return;
        }

        switch (k) {
            case 2:
            case 12:
            case 4:
            case 15:
                if (selectedButton > 0) {
                    selectedButton--;
                } else {
                    selectedButton = buttons.length - 1;
                }
                break;
            case 6:
            case 13:
            case 8:
            case 14:
                if (selectedButton < buttons.length - 1) {
                    selectedButton++;
                } else {
                    selectedButton = 0;
                }
                break;
            case 5:
            case 16:
            case 17:
                upgradeSelected();
                break;
            case 18:
                GameState.state = -133431255;
                TextEntry.reset();
                clear();
                GameMenu.deselectButtons();
                break;
            case 35:
                resetUpgrades();
                TextEntry.reset();
                break;
        }

    }

    /**
     * Handle pointer events.
     * @param x Pointer X
     * @param y Pointer Y
     * @param event Pointer action
     */
    public static final void handlePointer(int event, int x, int y) {
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                if (buttons[i].contains(x, y)) {
                    if (selectedButton == i) {
                        upgradeSelected();
                        return;
                    } else if (selectedButton < 0) {
                        selectedButton = i;
                        buttons[selectedButton].setSelected(true);
                    } else {
                        buttons[selectedButton].setSelected(false);
                        selectedButton = i;
                        buttons[selectedButton].setSelected(true);
                    }
                }
            }
        }
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                if (labels[i].contains(x, y)) {
                    if (selectedLabel == i) {
                        labels[selectedLabel].press();
                        return;
                    } else if (selectedLabel < 0) {
                        selectedLabel = i;
                        labels[selectedLabel].setSelected(true);
                    } else {
                        labels[selectedLabel].setSelected(false);
                        selectedLabel = i;
                        labels[selectedLabel].setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Deselect all menu slot items.
     */
    private static void deselectAll() {
        if (buttons != null) {
            for (int i = 0; i < buttons.length; i++) {
                buttons[i].setSelected(false);
            }
        }
    }

    /**
     * Get current selected menu slot title.
     */
    private static String getDetail() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isSelected()) {
                return buttons[i].getName();
            }
        }
        return "\u041d\u0430\u0432\u0435\u0440\u043d\u043e\u0435 \u0447\u0442\u043e-\u0442\u043e \u0441\u043b\u0443\u0447\u0438\u043b\u043e\u0441\u044c...";
    }

    /**
     * Get current selected menu slot description.
     */
    private static String getCaption() {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isSelected()) {
                return buttons[i].getDescription();
            }
        }
        return "\u041d\u0430\u0432\u0435\u0440\u043d\u043e\u0435 \u0447\u0442\u043e-\u0442\u043e \u0441\u043b\u0443\u0447\u0438\u043b\u043e\u0441\u044c...";
    }

    /**
     * Purchase selected upgrade.
     */
    public static void upgradeSelected() {
        byte value = buttons[selectedButton].getValue();
        switch (value) {
            case 0:
                if (GameState.checksumExtra() >= getTotalCost() + GameConfig.perkLevel1Price) {
                    buttons[selectedButton].setValue((byte) (value + 1));
                    GameState.values[selectedButton + 21] = (byte) (value + 1);
                }
                break;
            case 1:
                if (GameState.checksumExtra() >= getTotalCost() + GameConfig.perkLevel2Price) {
                    buttons[selectedButton].setValue((byte) (value + 1));
                    GameState.values[selectedButton + 21] = (byte) (value + 1);
                }
                break;
            case 2:
                if (GameState.checksumExtra() >= getTotalCost() + GameConfig.perkLevel3Price) {
                    buttons[selectedButton].setValue((byte) (value + 1));
                    GameState.values[selectedButton + 21] = (byte) (value + 1);
                }
            default:
                break;
        }
        GameState.saveState();
    }

    /**
     * Reset upgrades.
     */
    public static void resetUpgrades() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setValue((byte) 0);
            GameState.values[i + 21] = 0;
        }
        GameState.saveState();
    }

    /**
     * Free resoures.
     */
    public static void clear() {
        buttons = null;
        labels = null;
        initialized = false;
    }

    /**
     * Get total upgrades cost.
     * @return Current value
     */
    private static int getTotalCost() {
        int sum = 0;
        for (int i = 0; i < buttons.length; i++) {
            switch (buttons[i].getValue()) {
                case 1:
                    sum += GameConfig.perkLevel1Price;
                    break;
                case 2:
                    sum += GameConfig.perkLevel1Price + GameConfig.perkLevel2Price;
                    break;
                case 3:
                    sum += GameConfig.perkLevel1Price + GameConfig.perkLevel2Price + GameConfig.perkLevel3Price;
                    break;
            }
        }
        return sum;
    }
}
