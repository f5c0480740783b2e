/*
 * Carries events from the canvas, network and dialog threads to the game thread. Event types:
 * 0 a received datagram, 1 an HTTP reply, 2 a key (mapped index), 3/4/5 pointer pressed, released
 * and dragged, 7 a typed key (the online name and the licence key), 8 a typed chat line.
 * GameState.update calls processQueue first on every frame, which hands each event to its handler
 * there, picked by the state bits the way GameState.onKey picks its key handler.
 */
import java.util.Vector;

import javax.microedition.io.Datagram;

public final class CommandQueue {
	private static final Vector queue = new Vector();

	private final int type;
	private final int x;
	private final int y;
	private final Object data;

	private CommandQueue(int type, int x, int y, Object data) {
		this.type = type;
		this.x = x;
		this.y = y;
		this.data = data;
	}

	public static synchronized void enqueue(int type, int x, int y) {
		queue.addElement(new CommandQueue(type, x, y, null));
	}

	public static synchronized void enqueueDatagram(int type, Datagram datagram) {
		queue.addElement(new CommandQueue(type, 0, 0, datagram));
	}

	public static synchronized void enqueueText(int type, String text) {
		queue.addElement(new CommandQueue(type, 0, 0, text));
	}

	private static synchronized CommandQueue next() {
		if (queue.isEmpty())
			return null;
		CommandQueue event = (CommandQueue) queue.elementAt(0);
		queue.removeElementAt(0);
		return event;
	}

	public static void processQueue() {
		CommandQueue event;
		while ((event = next()) != null) {
			switch (event.type) {
			case 0:
				HttpClient.handlePacket((Datagram) event.data);
				break;
			case 1:
				// A reply whose result is not 0 shows the error screen with the reply's code text.
				if (HttpClient.parseResult((String) event.data) != 0)
					HttpClient.setErrorMessage(HttpClient.parseCode((String) event.data));
				break;
			case 2:
				GameState.onKey(event.y);
				break;
			case 3:
				tap(event.x, event.y);
				break;
			case 7:
				HttpClient.setUserName((String) event.data);
				GameState.validateKey((String) event.data);
				break;
			case 8:
				HttpClient.sendChat((String) event.data);
				break;
			}
		}
	}

	/**
	 * A tap in play hits an overlay button or moves the cursor, and a second tap on the cursor's
	 * spot fires it; elsewhere the menu, the upgrade scene or the difficulty screen takes it.
	 */
	private static void tap(int x, int y) {
		int state = GameState.state;
		if ((state & 0x100000) == 1048576) {
			if (GameMap.overlayVisible) {
				for (int i = 0; i < GameMap.overlays.length; i++) {
					if (GameMap.overlays[i].contains(x, y)) {
						GameState.onKey(GameMap.overlays[i].command);
						return;
					}
				}
			}
			if (Cursor.selectAt(x, y))
				GameState.onKey(16);
		} else if ((state & 0x20000000) == 536870912) {
			GameMenu.handlePointer(3, x, y);
		} else if (state == 402653348) {
			MenuScreen.handlePointer(3, x, y);
		} else if (state == 402653349) {
			Battle.handlePointer(3, x, y);
		} else if ((state == 65693) || (state == 168) || (state == 402653350)) {
			// the screens that take any key take a tap as well
			GameState.onKey(16);
		}
	}

	/**
	 * Lays GameMap's overlay buttons out again for a new screen size.
	 */
	public static void relayoutButtons() {
		if ((GameState.level != null) && (GameState.mode != GameState.HC_MODE_MAIN_MENU))
			GameMap.initButtons();
	}
}
