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
		frameEnd();
	}

	/** Starts the game, picks the first language and leaves the title screen for the main menu. */
	static void toMainMenu() {
		start();
		choose(100);
		awaitState(65693, 20000);
		fire();
		awaitState(-133431266, 20000);
	}

	/** Waits for the game loop to end the frame it is in: a frame may set the state or pay before it has done its work. */
	static void frameEnd() {
		final int tick = Screen.tickCount;
		await("the frame to end", new Condition() {
			public boolean holds() {
				return Screen.tickCount != tick;
			}
		}, 10000);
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

	/** Touches the screen at x, y and lifts the finger. */
	static void tap(int x, int y) {
		GameMidlet.canvas.pointerPressed(x, y);
		GameMidlet.canvas.pointerReleased(x, y);
	}

	/** Waits for the menu on screen to hold an entry with this action, moves down to it and fires it. */
	static void choose(final int actionId) {
		await("an entry with action " + actionId, new Condition() {
			public boolean holds() {
				MenuItem[] items = GameMenu.items;
				int selected = GameMenu.selectedIndex;
				if (items == null || selected < 0 || selected >= items.length || items[selected] == null || !items[selected].selected)
					return false;
				for (int i = 0; i < items.length; i++)
					if (items[i] != null && items[i].actionId == actionId)
						return true;
				return false;
			}
		}, 10000);
		while (GameMenu.items[GameMenu.selectedIndex].actionId != actionId) {
			final int selected = GameMenu.selectedIndex;
			action(Canvas.DOWN);
			await("the selection to move down", new Condition() {
				public boolean holds() {
					return GameMenu.selectedIndex != selected;
				}
			}, 2000);
		}
		fire();
	}

	/** Types text into the text field of the form on screen and picks the form's command with this label. */
	static void typeInForm(String text, String label) {
		await("a form", new Condition() {
			public boolean holds() {
				return GameMidlet.display.getCurrent() instanceof javax.microedition.lcdui.Form;
			}
		}, 5000);
		javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) GameMidlet.display.getCurrent();
		((javax.microedition.lcdui.TextField) form.get(0)).setString(text);
		org.microemu.DisplayAccess access = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
		java.util.Vector commands = access.getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			javax.microedition.lcdui.Command c = ((org.microemu.device.ui.CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label)) {
				access.commandAction(c, form);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}
}
