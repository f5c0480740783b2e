/*
 * Runs a six-slot talent menu in which each slot has a level from 0 to 3, bought with the player's
 * star total. build() creates the slots, action buttons and info panel on its first call after
 * startup or clear(), then switches GameState.state to the menu value and refreshes the highlight,
 * panel text and remaining-stars label. render() and handleKey() do nothing until that state is
 * set. Slot levels are mirrored into GameState.values[21..26] and saved after every purchase or
 * reset, so a rebuild after clear() restores them.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Menu screen.
 */
public final class MenuScreen {
    /**
     * Talent slots.
     */
    private static SlotItem[] slots;
    /**
     * Action buttons (learn, reset, back).
     */
    private static Button2[] actionButtons;
    /**
     * Action button being selected.
     */
    private static int selectedActionButton = -1;
    /**
     * Slot being selected.
     */
    private static int selectedSlot = -1;
    /**
     * Panel with the selected talent's name and description.
     */
    private static MessagePanel infoPanel;
    /**
     * Initialize flag.
     */
    private static boolean initialized = false;

    /**
     * Build menu.
     */
    public static final void build() {
        // If the menu is already showing, build only refreshes the highlight, panel text and stars
        // label, reusing selectedSlot from earlier setup.
        if (GameState.state == 402653348) {
            deselectAll();
            slots[selectedSlot].setSelected(true);
            if (infoPanel != null) {
                infoPanel.setTitle(getSelectedName());
                infoPanel.setBody(getSelectedDescription());
            }
            if (Screen.sizeClass != 0) {
                String learnText = Text.get(219);
                // The last character of text 219 is dropped before the remaining stars are
                // appended; for example, 30 stars with 12 already spent gives the label text
                // followed by "(18)".
                learnText = learnText.substring(0, learnText.length() - 1);
                actionButtons[0].setText(learnText + "(" + Integer.toString(GameState.totalStars() - getTotalCost()) + ")");
            } else {
                actionButtons[0].setText("(" + Integer.toString(GameState.totalStars() - getTotalCost()) + ")");
            }
            return;
        }
        // Slot i takes texts 188+2i and 189+2i as its name and description, its starting level
        // from GameState.values[21+i] and the value 82+i; for example, slot 2 uses texts 192 and
        // 193 and values[23].
        if (!initialized) {
            slots = new SlotItem[6];
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    slots[i] = new SlotItem((byte) i,
                            Text.get((i << 1) + 188),
                            Text.get((i << 1) + 189),
                            "",
                            (byte) GameState.values[i + 21],
                            i + 82);
                }
            }
            // Select 0
            selectedSlot = 0;
            // Only initialization resets the selection to slot 0, so later builds keep the
            // previously chosen slot.
            slots[selectedSlot].setSelected(true);

            actionButtons = new Button2[3];
            if (Screen.sizeClass != 0) {
                String learnText = Text.get(219);
                learnText = learnText.substring(0, learnText.length() - 1);
                actionButtons[0] = new Button2(learnText + "(" + Integer.toString(GameState.totalStars() - getTotalCost()) + ")", 120);
                actionButtons[2] = new Button2(115, 121);
                // Center the middle label between the other two
                int x = actionButtons[0].getBounds().right + (actionButtons[2].getBounds().left - actionButtons[0].getBounds().right - actionButtons[0].getBounds().width) / 2;
                actionButtons[1] = new Button2(Text.get(228), new Rect(x, actionButtons[0].getBounds().top, x + actionButtons[0].getBounds().width, actionButtons[0].getBounds().bottom), 128);
            } else {
                // On size class 0 the buttons use ids 139, 140 and 115 instead of text, so the
                // learn button shows only "(n)" and the reset button shows "#".
                actionButtons[0] = new Button2(139, 120);
                actionButtons[0].setText("(" + Integer.toString(GameState.totalStars() - getTotalCost()) + ")");
                actionButtons[1] = new Button2(140, 128);
                actionButtons[1].setText("#");
                actionButtons[2] = new Button2(115, 121);
            }

            // Classes 0 and 1 place the panel to the right of the slot column, spanning the first
            // to the last icon vertically. Class 2 places it below the slots and stops 10 pixels
            // above the button height. Any other class leaves infoPanel null, which is why the
            // setTitle calls are guarded.
            if (Screen.sizeClass == 0 || Screen.sizeClass == 1) {
                infoPanel = new MessagePanel(
                        new Rect(
                            slots[0].getLevelLabel().getBounds().right - 7, slots[0].getIcon().getBounds().top,
                            Screen.width, slots[slots.length - 1].getIcon().getBounds().bottom),
                        getSelectedName(),
                        getSelectedDescription());

            } else if (Screen.sizeClass == 2) {
                infoPanel = new MessagePanel(
                        new Rect(
                            slots[0].getIcon().getBounds().left,
                            slots[0].getLevelLabel().getBounds().bottom - 7,
                            slots[slots.length - 1].getIcon().getBounds().right,
                            (Screen.height - actionButtons[0].getBounds().height - 10)),
                            getSelectedName(),
                            getSelectedDescription());
            }
            initialized = true;
        }
        // Setting this state is what enables render() and handleKey(); handlePointer() does not
        // check it.
        GameState.state = 402653348;

        deselectAll();
        slots[selectedSlot].setSelected(true);

        if (infoPanel != null) {
            infoPanel.setTitle(getSelectedName());
            infoPanel.setBody(getSelectedDescription());
        }
        if (Screen.sizeClass != 0) {
            String learnText = Text.get(219);
            learnText = learnText.substring(0, learnText.length() - 1);
            actionButtons[0].setText(learnText + "(" + Integer.toString(GameState.totalStars() - getTotalCost()) + ")");
        } else {
            actionButtons[0].setText("(" + Integer.toString(GameState.totalStars() - getTotalCost()) + ")");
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

        // The screen effect behind the menu is drawn only in main-menu mode, with detail above 1
        // and a level loaded.
        if ((GameState.mode == GameState.HC_MODE_MAIN_MENU) && Screen.detail > 1 && GameState.level != null) {
            Draw.drawScreenEffects(g, GameState.level.map.clipRect, 24);
        }

        infoPanel.paint(g);
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                slots[i].paint(g);
            }
        }

        if (actionButtons != null) {
            for (int i = 0; i < actionButtons.length; i++) {
                actionButtons[i].paint(g);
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

        // These keys change only the selectedSlot index and wrap around: stepping back from slot 0
        // gives slot 5, and stepping forward from slot 5 gives slot 0.
        switch (k) {
            case 2:
            case 12:
            case 4:
            case 15:
                if (selectedSlot > 0) {
                    selectedSlot--;
                } else {
                    selectedSlot = slots.length - 1;
                }
                break;
            case 6:
            case 13:
            case 8:
            case 14:
                if (selectedSlot < slots.length - 1) {
                    selectedSlot++;
                } else {
                    selectedSlot = 0;
                }
                break;
            // Keys 5, 16 and 17 buy the next level of the selected slot.
            case 5:
            case 16:
            case 17:
                upgradeSelected();
                break;
            // Leaving the menu sets another state and calls clear(), so the slots and buttons are
            // rebuilt on the next build().
            case 18:
                GameState.state = -133431255;
                TextEntry.reset();
                clear();
                GameMenu.deselectButtons();
                break;
            // Key 35 returns all stars by setting every level to 0.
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
        // A first tap on a slot or button selects it, and a second tap on the same one acts: an
        // upgrade for a slot, press() for a button. selectedActionButton is never reset, so it
        // carries over between visits.
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].contains(x, y)) {
                    if (selectedSlot == i) {
                        upgradeSelected();
                        return;
                    } else if (selectedSlot < 0) {
                        selectedSlot = i;
                        slots[selectedSlot].setSelected(true);
                    } else {
                        slots[selectedSlot].setSelected(false);
                        selectedSlot = i;
                        slots[selectedSlot].setSelected(true);
                    }
                }
            }
        }
        if (actionButtons != null) {
            for (int i = 0; i < actionButtons.length; i++) {
                if (actionButtons[i].contains(x, y)) {
                    if (selectedActionButton == i) {
                        actionButtons[selectedActionButton].press();
                        return;
                    } else if (selectedActionButton < 0) {
                        selectedActionButton = i;
                        actionButtons[selectedActionButton].setSelected(true);
                    } else {
                        actionButtons[selectedActionButton].setSelected(false);
                        selectedActionButton = i;
                        actionButtons[selectedActionButton].setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Deselect all menu slot items.
     */
    private static void deselectAll() {
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                slots[i].setSelected(false);
            }
        }
    }

    /**
     * Get current selected menu slot title.
     */
    private static String getSelectedName() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].isSelected()) {
                return slots[i].getName();
            }
        }
        // Placeholder text returned when no slot is highlighted.
        return "\u041d\u0430\u0432\u0435\u0440\u043d\u043e\u0435 \u0447\u0442\u043e-\u0442\u043e \u0441\u043b\u0443\u0447\u0438\u043b\u043e\u0441\u044c...";
    }

    /**
     * Get current selected menu slot description.
     */
    private static String getSelectedDescription() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].isSelected()) {
                return slots[i].getDescription();
            }
        }
        return "\u041d\u0430\u0432\u0435\u0440\u043d\u043e\u0435 \u0447\u0442\u043e-\u0442\u043e \u0441\u043b\u0443\u0447\u0438\u043b\u043e\u0441\u044c...";
    }

    /**
     * Purchase selected upgrade.
     */
    public static void upgradeSelected() {
        // A level step can be bought only if the stars left after current spending cover its
        // price. For example, with 10 stars, 4 spent and a level-2 price of 5, the check is 10 >=
        // 9, so the slot advances. Levels of 3 or more match no case and stay as they are.
        byte level = slots[selectedSlot].getLevel();
        switch (level) {
            case 0:
                if (GameState.totalStars() >= getTotalCost() + GameConfig.perkLevel1Price) {
                    slots[selectedSlot].setLevel((byte) (level + 1));
                    // The level for slot i goes to values[i+21], the same index build reads it
                    // from.
                    GameState.values[selectedSlot + 21] = level + 1;
                }
                break;
            case 1:
                if (GameState.totalStars() >= getTotalCost() + GameConfig.perkLevel2Price) {
                    slots[selectedSlot].setLevel((byte) (level + 1));
                    GameState.values[selectedSlot + 21] = level + 1;
                }
                break;
            case 2:
                if (GameState.totalStars() >= getTotalCost() + GameConfig.perkLevel3Price) {
                    slots[selectedSlot].setLevel((byte) (level + 1));
                    GameState.values[selectedSlot + 21] = level + 1;
                }
            default:
                break;
        }
        // The state is saved even when no purchase happened.
        GameState.saveState();
    }

    /**
     * Reset upgrades.
     */
    public static void resetUpgrades() {
        // Spending is derived from slot levels in getTotalCost, so setting every level to 0 frees
        // every star without a separate refund.
        for (int i = 0; i < slots.length; i++) {
            slots[i].setLevel((byte) 0);
            GameState.values[i + 21] = 0;
        }
        GameState.saveState();
    }

    /**
     * Free resoures.
     */
    public static void clear() {
        // infoPanel and both selection indices survive clear(); the next build recreates slots
        // from GameState.values and sets selectedSlot to 0.
        slots = null;
        actionButtons = null;
        initialized = false;
    }

    /**
     * Get total upgrades cost.
     * @return Current value
     */
    private static int getTotalCost() {
        // Each slot counts the sum of every price up to its level. With prices 2, 4 and 8, a
        // level-2 slot counts 6 and a level-3 slot counts 14; level 0 or any other value adds
        // nothing.
        int sum = 0;
        for (int i = 0; i < slots.length; i++) {
            switch (slots[i].getLevel()) {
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
