import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the real Midlet in this JVM under MicroEmulator's headless host (RMS in memory) and
 * drives it through its canvas, the way a player's keys reach it. One MIDlet per JVM.
 */
final class Phone {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	interface Condition {
		boolean holds();
	}

	static void start(String... extra) {
		String[] args = new String[5 + extra.length];
		String[] base = { "--appclassloader", "system", "Midlet", "--propertiesjad", "game.jad" };
		System.arraycopy(base, 0, args, 0, 5);
		System.arraycopy(extra, 0, args, 5, extra.length);
		Headless.main(args);
		await("the game to start", new Condition() {
			public boolean holds() {
				return Midlet.game != null;
			}
		}, 20000);
	}

	static void await(String what, Condition c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; state " + GameState.state);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void awaitState(final int state, long ms) {
		await("state " + state, new Condition() {
			public boolean holds() {
				return GameState.state == state;
			}
		}, ms);
	}

	/** Presses and releases a key given by its MIDP key code. */
	static void press(int keyCode) {
		GameMidlet.canvas.keyPressed(keyCode);
		GameMidlet.canvas.keyReleased(keyCode);
	}

	/** Presses a key given by its game action (Canvas.UP, FIRE, ...). */
	static void action(int gameAction) {
		press(GameMidlet.canvas.getKeyCode(gameAction));
	}

	static void fire() {
		action(Canvas.FIRE);
	}
}
