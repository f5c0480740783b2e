import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Managed game midlet.
 */
public abstract class GameMidlet extends MIDlet {

    private static boolean trial = true;

    /**
     * Display (handler).
     */
    public static Display display;

    /**
     * MIDlet instance.
     */
    public static GameMidlet inst;

    /**
     * Canvas.
     */
    public static GameCanvas canvas;

    /**
     * MIDlet started flag.
     */
    private boolean started;

    /**
     * MIDlet version.
     */
    public static String Version;

    /**
     * MIDlet vendor name.
     */
    public static String Vendor_name;

    /**
     * MIDlet name.
     */
    public static String Midlet_name;

    /**
     * Start MIDlet handler.
     */
    public void startApp() {
        if (!started) {
            started = true;
            inst = this;
            display = Display.getDisplay(this);
            canvas = new GameCanvas();
            display.setCurrent(canvas);
            init();
        }
    }

    /**
     * Pause MIDlet handler (not used).
     */
    public void pauseApp() {
    }

    /**
     * Destroy MIDlet handler.
     * @param unconditional Unused
     */
    public void destroyApp(boolean unconditional) {
        if (display != null) {
            display.setCurrent(null);
        }
        destroy();
    }

    /**
     * Kill MIDlet.
     */
    public void quit() {
        try {
            destroyApp(true);
            notifyDestroyed();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vibrate device.
     * @param duration Vibration time
     */
    public static void vibrate(int duration) {
        if (LicenseManager.offline) {
            return;
        }
        try {
            display.vibrate(duration);
        } catch (Exception e) {
            // Ignore vibration errors
        }
    }

    /**
     * Initialize MIDlet. To be overriden.
     */
    public void init() {
    }

    /**
     * Destroy MIDlet.
     */
    public void destroy() {
        if (canvas != null) {
            canvas.stopLoop();
        }
    }

    /**
     * Analytics event hook (does nothing).
     */
    public static void sendFlurryEvent(String eType, String eName, String value) {
    }

    /**
     * Analytics event hook (does nothing).
     */
    public static void sendFlurryEvent(String eType, String eName) {
    }

    /**
     * Analytics event hook (does nothing).
     */
    public static void sendFlurryEvent(String eType) {
    }

    public static boolean isTrial() {
        return trial;
    }

    public static void setTrial(boolean _trial) {
        trial = _trial;
    }
}
