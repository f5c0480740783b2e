/**
 * Game midlet.
 */
public class Midlet extends GameMidlet {
    /**
     * Current game state.
     */
    public static GameState game;

    /**
     * Initialize handler (inherited).
     */
    public void init() {
        LicenseManager.enabled = true;
        canvas.repaint();
        // Start startup thread
        (new StartupThread(this)).start();
    }
}
