import javax.microedition.lcdui.Graphics;

/**
 * Map effect.
 */
public final class MapEffect {
    /**
     * Owner pool.
     */
    private EffectPool owner;
    /**
     * Effect ID.
     */
    int id;

    /**
     * Effect kind.
     */
    int kind;
    /**
     * Current frame.
     */
    private byte frame;
    /**
     * Effect state.
     */
    boolean active;
    /**
     * Position.
     */
    Point2 pos;
    /**
     * Cell a mode-4 sprite is bound to.
     */
    private Point2 boundCell;
    /**
     * Effect text (not used for localized numbers).
     */
    private String text;
    /**
     * Timer.
     */
    private int timer;
    /**
     * Effect mode.
     */
    byte mode;
    /**
     * Effect text width.
     */
    private int width;
    /**
     * Total scroll offset.
     */
    public static int totalOffset = 0;

    /**
     * Constructor.
     * @param powner Owner pool
     * @param pid Effect ID
     */
    public MapEffect(EffectPool powner, int pid) {
        id = pid;
        owner = powner;
        active = false;
        pos = new Point2();
    }

    /**
     * Initialize scrolling text effect.
     * @param s Effect text
     */
    public final void setText(String s) {
        if (s == null) {
            return;
        }
        text = s;
        mode = 1;
        width = Text.stringWidth(text);
        pos.set(3, -totalOffset);
        totalOffset += Text.stringHeight(s);
        timer = 0;
        active = true;
    }

    /**
     * Activate the effect in a mode.
     * @param pkind Effect kind
     * @param pmode Movement mode
     * @param px Start position
     * @param py Start position
     */
    public final void activate(int pkind, int pmode, int px, int py) {
        switch (pmode) {
            case 0: // Move up
                pos.set(px, py);
                break;
            case 1: // Scrolling text
                text = null;
                width = Text.textWidth(pkind);
                pos.set(3, -totalOffset);
                totalOffset += Text.textHeight(pkind);
                break;
            case 2: // Centered one-shot sprite
                if (pkind >= 0) {
                    px = px - (Draw.getWidth(pkind) >> 1);
                    py = py - (Draw.getHeight(pkind) >> 1);
                    pos.x = px;
                    pos.y = py;
                }
                break;
            case 3: // Timed sprite
                if (pkind >= 0) {
                    pos.set(px, py);
                }
                break;
            case 4: // Repeating sprite bound to a cell
                pos.set(px, py);
                boundCell = new Point2(px / GameMap.tileSize, py / GameMap.tileSize);
                break;
            default:
                break; // Do nothing
        }
        kind = pkind;
        mode = (byte) pmode;
        timer = 0;
        active = true;
    }

    /**
     * Advance animation routines.
     */
    public final void update() {
        switch (mode) {
            case 0:
                pos.y--;
                if (timer++ > 30) {
                    reset();
                }
                break;
            case 1:
                if (totalOffset >= 0) {
                    pos.y++;
                }
                if (pos.y > 0) {
                    timer++;
                }
                if (timer > 150) {
                    pos.x -= 10;
                    if (pos.x < -width) {
                        reset();
                    }
                }
                break;
            case 2:
                // One-shot effect
                if (frame < Draw.getFrameCount(kind) - 1) {
                    frame++;
                } else {
                    reset();
                }
                break;
            case 3:
                // Multi-time effect
                if (timer++ > 180) {
                    reset();
                } else if (timer > 120) {
                    frame = 2;
                } else if (timer > 60) {
                    frame = 1;
                }
                break;
            case 4:
                // Depends on map state
                if (frame < Draw.getFrameCount(kind) - 1) {
                    frame++;
                    int unitIndex = GameMap.unitAt(boundCell.x, boundCell.y);
                    if (unitIndex >= 0) {
                        // A unit occupies the bound cell
                        reset();
                        return;
                    }
                } else {
                    if (timer > 3) {
                        reset();
                    }
                    frame = 0;
                    timer++;
                }
                break;
            default:
                break; // Do nothing
        }
    }

    /**
     * Deactivate current effect.
     */
    private void reset() {
        pos.reset();
        text = null;
        kind = -1;
        mode = -1;
        frame = 0;
        boundCell = null;
        active = false;
        timer = 0;
        width = 0;
        owner.remove(this);
    }

    /**
     * Render drawable unit.
     * @param g Graphics
     */
    public final void draw(Graphics g) {
        switch (mode) {
            case 0:
                Text.drawNumber(g, kind, pos.x - Camera.viewRect.left, pos.y - Camera.viewRect.top, 1, 2);
                break;
            case 1:
                if (text == null) {
                    Text.drawText(g, kind, pos.x, pos.y, 2, 0);
                } else {
                    Text.drawString(g, text, pos.x, pos.y, 2, 0);
                }
                break;
            case 2:
            case 3:
            case 4:
                Draw.drawSprite(g, kind, frame, pos.x - Camera.viewRect.left, pos.y - Camera.viewRect.top);
                break;
        }
    }
}
