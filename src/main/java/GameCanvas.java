import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;

/**
 * The device canvas: it sizes the shared Screen statics, turns pointer and key events into
 * CommandQueue entries and Screen.keyStates flags, and forwards painting, pausing and resuming to
 * the current Screen. Key and paint handling do nothing until setScreen has supplied a screen.
 * showNotify and hideNotify switch LicenseManager.offline and start or stop GameState.music, and
 * paint skips the screen while that flag or LicenseManager.enabled is set.
 */
public final class GameCanvas extends Canvas {

	private Screen screen;
	private boolean fullScreenSet;
	public static boolean pointerSupported = false;
	public static boolean smallScreen = false;
	
	public static Point2 arrowLeftPos = new Point2();
	public static Point2 arrowRightPos = new Point2();
	public static Point2 arrowUpPos = new Point2();
	public static Point2 arrowDownPos = new Point2();
	
	public GameCanvas() {
		// sizeClass is 0 when width plus height is under 400, otherwise 1 for portrait and 2 for
		// landscape; for example, 240x320 sums to 560 and is taller, so it gets class 1. A square
		// screen, or a sum of exactly 600, reaches the last branch, which (if the sum is over 400)
		// also overrides Screen.width and height with 240x320, or with 320x240 for a wider screen.
		Screen.width = getWidth();
    	Screen.height = getHeight();
    	
    	pointerSupported = hasPointerEvents();
    	
    	if ((getWidth() + getHeight()) < 400) {
			Screen.sizeClass = 0;
		} else if((getHeight() > getWidth()) && (getWidth() + getHeight()) < 600) {
			Screen.sizeClass = 1;
		} else if((getHeight() < getWidth()) && (getWidth() + getHeight()) < 600) {
			Screen.sizeClass = 2;
		} else if((getHeight() > getWidth()) && (getWidth() + getHeight()) > 600) {
			Screen.sizeClass = 1;
		} else if((getHeight() < getWidth()) && (getWidth() + getHeight()) > 600) {
			Screen.sizeClass = 2;
		} else if ((getWidth() + getHeight()) > 400) {
        	Screen.sizeClass = 1;
        	Screen.width = 240;
    		Screen.height = 320;
    		if (getWidth() > getHeight()) {
    			Screen.sizeClass = 2;
    			Screen.width = 320;
        		Screen.height = 240;
    		}
    	}
    }
    
	protected final void pointerPressed(int x, int y) {
    	// Pointer events are queued with command code 3 for a press; a drag uses 5 and a release
    	// uses 4, each with the coordinates.
    	CommandQueue.enqueue(3, x, y);
    }
	
	protected final void pointerDragged(int x, int y) {
    	CommandQueue.enqueue(5, x, y);
    }
    
	protected final void pointerReleased(int x, int y) {
    	CommandQueue.enqueue(4, x, y);
    }
    
    public final void setScreen(Screen nextScreen) {
    	// The new screen is activated at once; the previous screen gets no call here.
    	this.screen = nextScreen;
    	this.screen.activate();
    }
	
    /**
     * Re-entry guard: a paint that arrives while another is in progress returns immediately.
     */
    public boolean painting;
    
	public final void paint(Graphics g) {
		if(painting)
			return;
		
		painting = true;
		
		// Full-screen mode is switched on during the first paint only; the dimensions are then
		// re-read on every paint, because full-screen mode changes getWidth and getHeight.
		if (!fullScreenSet) {
			setFullScreenMode(true);
			fullScreenSet = true;
		}
		
		Screen.width = getWidth();
    	Screen.height = getHeight();
		
		// smallScreen is only ever set to true here, never reset; for example, 128x160 sums to
		// 288.
		if (Screen.width + Screen.height < 300) {
			smallScreen = true;
		}
		
		// A square screen counts as orientation 0. startOrientation keeps the first orientation
		// seen, with -1 meaning it is not yet set.
		if (Screen.width < Screen.height)
			Screen.orientation = 1;
		else
			Screen.orientation = 0;
		if (Screen.startOrientation == -1)
			Screen.startOrientation = Screen.orientation;
		
		if((LicenseManager.offline || LicenseManager.enabled || screen == null) == false){
			screen.paint(g);
		}
		painting = false;
    }
	
	/**
	 * Returns false only when none of the digit keys 0-9 maps to a game action.
	 */
	private boolean hasGameKeys() {
		int action0 = this.getGameAction(KEY_NUM0);
		int action1 = getGameAction(KEY_NUM1);
		int action2 = getGameAction(KEY_NUM2);
		int action3 = getGameAction(KEY_NUM3);
		int action4 = getGameAction(KEY_NUM4);
		int action5 = getGameAction(KEY_NUM5);
		int action6 = getGameAction(KEY_NUM6);
		int action7 = getGameAction(KEY_NUM7);
		int action8 = getGameAction(KEY_NUM8);
		int action9 = getGameAction(KEY_NUM9);
		
		if (action0 == 0 && action1 == 0 && action2 == 0 && action3 == 0 && action4 == 0 && action5 == 0 && action6 == 0 && action7 == 0 && action8 == 0 && action9 == 0)
			return false;
		
		return true;
	}
		
	public final void keyPressed(int keyCode) {
    	if (this.screen != null) {
    		int key = -1;
    		// Both mappings give the same result for every code they share; the extended one also
    		// maps QWERTY letters, for devices whose digit keys have no game actions.
    		if (hasGameKeys()) {
    			key = mapKey(keyCode);
    		} else {
    			key = mapKeyExtended(keyCode);
    		}
    		// Mapped values that are not below the keyStates length are dropped; only a press
    		// queues a command (code 2, with the key in the last argument).
    		if (key != -1 && key < Screen.keyStates.length) {
    			Screen.keyStates[key] = true;
    			CommandQueue.enqueue(2, 0, key);
    		}
    	}
    }
    
    public final void keyReleased(int keyCode) {
    	if (this.screen != null) {
    		int key = -1;
    		if (hasGameKeys()) {
    			key = mapKey(keyCode);
    		} else {
    			key = mapKeyExtended(keyCode);
    		}
			// A release only clears the flag; no command is queued.
			if (key != -1 && key < Screen.keyStates.length)
				Screen.keyStates[key] = false;
    	}
    }
    
	/**
	 * Digits give 0-9, soft keys give 17 and 18, up/right/down/left give 12-15, fire gives 16,
	 * pound and star give their character codes 35 and 42, -8 gives 20 and -11 gives 19; anything
	 * else gives -1. Digits are tested before game actions, so a digit that doubles as a direction
	 * still reports the digit.
	 */
	private int mapKey(int keyCode) {
		int action = this.getGameAction(keyCode);
		
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return keyCode - KEY_NUM0;
		// soft key codes differ between handsets
		else if (keyCode == -6 || (action == 0 && (keyCode == -21 || keyCode == -1 || keyCode == 21)))
			return 17;
		else if (keyCode == -7 || (action == 0 && (keyCode == -22 || keyCode == -4 || keyCode == 22)))
			return 18;
		else if (action == UP)
			return 12;
		else if (action == RIGHT)
			return 13;
		else if (action == DOWN)
			return 14;
		else if (action == LEFT)
			return 15;
		else if (action == FIRE)
			return 16;
		else if (keyCode == KEY_POUND)
			return 35;
		else if (keyCode == KEY_STAR)
			return 42;
		
		
		if (keyCode == -8)
			return 20;
		if (keyCode == -11)
			return 19;
		
		return -1;
	}
	
	/**
	 * Same as mapKey, plus the letters r, y, v and n map to digits 1, 3, 7 and 9, g maps to fire
	 * (16) and j maps to pound (35).
	 */
	private int mapKeyExtended(int keyCode) {
		int action = this.getGameAction(keyCode);
		
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return keyCode - KEY_NUM0;
		// soft key codes differ between handsets
		else if (keyCode == -6 || (action == 0 && (keyCode == -21 || keyCode == -1 || keyCode == 21)))
			return 17;
		else if (keyCode == -7 || (action == 0 && (keyCode == -22 || keyCode == -4 || keyCode == 22)))
			return 18;
		else if (action == UP)
			return 12;
		else if (action == RIGHT)
			return 13;
		else if (action == DOWN)
			return 14;
		else if (action == LEFT)
			return 15;
		else if (action == FIRE)
			return 16;
		else if (keyCode == KEY_POUND)
			return 35;
		else if (keyCode == KEY_STAR)
			return 42;
		
		
		if (keyCode == -8)
			return 20;
		if (keyCode == -11)
			return 19;
		
		// letter keys of QWERTY keyboards
		if (keyCode == 'r')
			return 1;
		if (keyCode == 'y')
			return 3;
		if (keyCode == 'v')
			return 7;
		if (keyCode == 'n')
			return 9;
		if (keyCode == 'g')
			return 16;
		if (keyCode == 'j')
			return 35;
		
		return -1;
	}
	
	public final void showNotify() {
		// Resumes only after hideNotify has set offline, and only while neither enabled nor
		// premium is set; music restarts only when GameState.values[27] equals 1.
		if (!LicenseManager.offline || LicenseManager.enabled || LicenseManager.premium)
			return;

		LicenseManager.offline = false;
		try {
			if(GameState.music != null && GameState.values[27]==1)
				GameState.music.start();
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
		if(screen != null) {
			screen.resume();
		}
	}
    
	public final void hideNotify() {
		// Skips when already offline or when enabled or premium is set; SmsSender keeps premium
		// true while a message is sending, so the game is not paused then.
		if (LicenseManager.offline || LicenseManager.enabled || LicenseManager.premium)
			return;

		// Setting offline also makes paint skip the screen until showNotify clears it.
		LicenseManager.offline = true;
		
		try {
			if(GameState.music != null)
				GameState.music.stop();
		} catch (MediaException ex) {
			ex.printStackTrace();
		}
		if(screen != null)
			screen.pause();
	}
	
	public final void stopLoop() {
		if(screen != null)
			screen.stopLoop();
	}
}
