/*
 * The screen in front and the game loop. The static side holds what GameCanvas measures (canvas
 * size, size class, orientation, keys held) and the loop settings every class reads: the frame
 * rate, the graphics detail level and the tick counter. activate starts a thread that calls
 * update, then repaints the canvas, frameRate times a second; stopLoop stops it, and the thread
 * calls release once it has left the loop.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen implements Runnable {
	public static int width;
	public static int height;
	/**
	 * 0 for small screens (width + height under 400), 1 for portrait, 2 for landscape.
	 */
	public static int sizeClass;
	/**
	 * 1 while the canvas is taller than wide, else 0. startOrientation keeps -1 until the first
	 * paint copies orientation into it.
	 */
	public static int orientation;
	public static int startOrientation = -1;
	/**
	 * Indexed by the mapped key numbers of GameCanvas, which go up to 42 for the star key.
	 */
	public static boolean[] keyStates = new boolean[43];
	/**
	 * Updates per second: 96 while starting up, then 24, 48 or 96 picked with key 17 in play.
	 */
	public static int frameRate = 24;
	public static int[] frameStats;
	/**
	 * The graphics detail level, 0 to 3. With autoDetail set (values[9] = -1) the loop lowers it
	 * when play runs too slowly, otherwise it is fixedDetail (values[9]).
	 */
	public static int detail = 3;
	public static boolean autoDetail = true;
	public static int fixedDetail;
	/**
	 * Frames since startTime. MapLoader resets both on every map load.
	 */
	public static int tickCount;
	public static long startTime;

	private final GameCanvas canvas;
	private volatile boolean running;

	public Screen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public static void setFrameRate(int rate) {
		frameRate = rate;
		// the speed check measures each rate on its own
		startTime = System.currentTimeMillis();
		tickCount = 0;
	}

	public final void activate() {
		running = true;
		new Thread(this).start();
	}

	public final void run() {
		while (running) {
			long frameStart = System.currentTimeMillis();
			try {
				update();

				canvas.repaint();
				canvas.serviceRepaints();
			} catch (Exception e) {
				e.printStackTrace();
			}
			tickCount++;

			long now = System.currentTimeMillis();
			// A play stretch of five seconds or more that ran below half the frame rate costs one
			// detail level.
			if (!autoDetail) {
				detail = fixedDetail;
			} else if (!isOutsidePlay() && now - startTime > 5000L) {
				if ((tickCount * 2000L / (now - startTime) < frameRate) && (detail > 0))
					detail--;
				startTime = now;
				tickCount = 0;
			}

			long wait = 1000 / frameRate - (now - frameStart);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException ie) {
			}
		}
		release();
	}

	public void resume() {
		clearPause();
	}

	public final void stopLoop() {
		running = false;
	}

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void pause();

	public abstract void clearPause();

	public abstract boolean isOutsidePlay();

	public abstract void release();
}
