import java.lang.reflect.Field;

/**
 * Plays a campaign level the way a player does, through the keys (helper of the gameplay tests).
 * Map map0c: the waves walk from (1,2) to the goal (16,13); pads line the path, e.g. row 9.
 */
final class Level {
	static final int PLAY = 511576065;

	static Faction player() {
		return GameState.getLocalPlayer();
	}

	static Faction enemy() {
		return GameState.getOtherPlayer();
	}

	/** From the main menu: play, campaign, level 1, the difficulty screen's Start, a key, play. */
	static void startFirstLevel() {
		startFirstLevel(0);
	}

	/** The same on the difficulty screen's page 0 to 2, chosen with the right key. */
	static void startFirstLevel(final int difficulty) {
		Phone.awaitState(-133431266, 20000);
		Phone.choose(1);
		Phone.choose(6);
		Phone.await("the first level selected", new Phone.Condition() {
			public boolean holds() {
				return GameState.state == -133431255 && (GameMenu.items[0] instanceof ValueSelector) && GameMenu.items[0].selected;
			}
		}, 5000);
		Phone.fire();
		Phone.awaitState(402653349, 5000);
		for (int i = 0; i < difficulty; i++)
			Phone.action(javax.microedition.lcdui.Canvas.RIGHT);
		Phone.await("the difficulty", new Phone.Condition() {
			public boolean holds() {
				return Battle.pageIndex == difficulty;
			}
		}, 2000);
		Phone.fire();
		Phone.awaitState(168, 10000);
		Phone.fire();
		Phone.awaitState(PLAY, 5000);
		Phone.await("the first turn", new Phone.Condition() {
			public boolean holds() {
				return GameState.level.map.turn > 1;
			}
		}, 5000);
		closeText();
	}

	/** Boots, picks the first language and starts level 1. */
	static void bootAndStart() {
		Phone.toMainMenu();
		startFirstLevel();
	}

	/** A message box takes the keys until fire closes it. */
	static void closeText() {
		while (TextEntry.active) {
			Phone.fire();
			Phone.await("the message to close", new Phone.Condition() {
				public boolean holds() {
					return !TextEntry.active;
				}
			}, 2000);
		}
	}

	static int[] cursor() {
		Point2 p = (Point2) get(Cursor.class, "tilePos");
		return new int[] { p.x, p.y };
	}

	/** Holds the digit keys 4/6/2/8 until the cursor stands on cell x, y. */
	static void moveCursor(int x, int y) {
		for (int n = 0; n < 60; n++) {
			final int[] at = cursor();
			if (at[0] == x && at[1] == y)
				return;
			int key = (at[0] < x) ? '6' : (at[0] > x) ? '4' : (at[1] < y) ? '8' : '2';
			GameMidlet.canvas.keyPressed(key);
			Phone.await("the cursor to leave " + at[0] + "," + at[1], new Phone.Condition() {
				public boolean holds() {
					int[] now = cursor();
					return now[0] != at[0] || now[1] != at[1];
				}
			}, 5000);
			GameMidlet.canvas.keyReleased(key);
		}
		throw new AssertionError("cursor did not reach " + x + "," + y);
	}

	/** Fire on a free pad opens the build grid; keys pick the tower of this type, fire, fire places it. */
	static void build(int type, int x, int y) {
		closeText();
		moveCursor(x, y);
		Phone.fire();
		Phone.awaitState(-32765948, 2000);
		Phone.await("the build grid", new Phone.Condition() {
			public boolean holds() {
				return ((Integer) get(GameMenu.class, "currentState")).intValue() == GameState.state;
			}
		}, 2000);
		int cell = type - 10;
		step("cursorRow", cell / 4);
		step("cursorCol", cell % 4);
		Phone.fire();
		Phone.awaitState(510658562, 2000);
		// a key pressed in the frame a screen opens is dropped: let the placement screen run a frame
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		Phone.fire();
		Phone.awaitState(PLAY, 2000);
	}

	/** Moves the build grid's row or column with the keys 2/8 or 6 until it is at. */
	private static void step(final String field, int at) {
		while (((Integer) get(GameMenu.class, field)).intValue() != at) {
			final int was = ((Integer) get(GameMenu.class, field)).intValue();
			Phone.press(field.equals("cursorCol") ? '6' : (was < at) ? '8' : '2');
			Phone.await(field + " to move", new Phone.Condition() {
				public boolean holds() {
					return ((Integer) get(GameMenu.class, field)).intValue() != was;
				}
			}, 2000);
		}
	}

	/** The left soft key until the game runs at 96 frames a second. */
	static void fast() {
		while (Screen.frameRate != 96) {
			final int rate = Screen.frameRate;
			Phone.press(Phone.LEFT_SOFT);
			Phone.await("the next speed", new Phone.Condition() {
				public boolean holds() {
					return Screen.frameRate != rate;
				}
			}, 2000);
		}
	}

	static Object get(Class c, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
