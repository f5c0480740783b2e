/*
 * Drives the menus through Phone's key helpers. The game starts once for the class, so its state
 * carries from test to test: each test must end back at the main menu, which the @Before step
 * waits for. The helpers below poll GameMenu.items, and they poll the saved "params" record to
 * confirm that settings were written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menus as a player walks them with the keys, each test from the main menu back to it.
 */
public class MenuTest {
	@BeforeClass
	public static void chooseALanguageAndReachTheMainMenu() {
		Phone.start();
		Phone.choose(100);
		Phone.awaitState(65693, 20000);
		// values[10] reads 0 after choose(100), the first language, before fire moves on.
		assertEquals(0, GameState.values[10]);
		Phone.fire();
	}

	@Before
	public void atTheMainMenuOverTheMenuMap() {
		// A test that leaves the game elsewhere makes the next one time out here after 20 s.
		Phone.awaitState(-133431266, 20000);
		menuWith(1);
		assertEquals(2, GameState.mode);
		assertTrue(GameState.level != null);
	}

	@Test
	public void optionsChangeLanguageMusicAndGraphicsAndSaveThem() {
		Phone.choose(2);
		// Before any change, entry 11 shows text 128 followed by text 130; one choice turns it to
		// 128 plus 129.
		awaitEntry(11, Text.get(128) + Text.get(130), 128);
		Phone.choose(11);
		awaitValue(10, 1);
		awaitEntry(11, Text.get(128) + Text.get(129), 128);
		// i % 5 steps values[10] through 2, 3, 4 and back to 0, so the fifth language wraps to the
		// first and the label returns to 130.
		for (int i = 2; i <= 5; i++) {
			Phone.choose(11);
			awaitValue(10, i % 5);
		}
		awaitEntry(11, Text.get(128) + Text.get(130), 128);

		// Action 15 flips values[27] between 0 and 1, and its text id between 218 and 217.
		Phone.choose(15);
		awaitValue(27, 0);
		awaitEntry(15, null, 218);
		Phone.choose(15);
		awaitValue(27, 1);
		awaitEntry(15, null, 217);

		Phone.choose(12);
		awaitValue(9, 0);
		assertFalse(Screen.autoDetail);
		awaitEntry(12, null, 73);
		// values[9] goes 1, 2, 3, then -1 on the fourth press; at -1 Screen.autoDetail is on and
		// the entry shows text 69.
		for (int i = 1; i <= 4; i++) {
			Phone.choose(12);
			awaitValue(9, (i == 4) ? -1 : i);
		}
		awaitEntry(12, null, 69);
		assertTrue(Screen.autoDetail);
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void helpPagesAndAboutShowTheVersion() throws Exception {
		Phone.choose(2);
		Phone.choose(3);
		// Each pair holds the action chosen and the state its page opens in; the back key returns
		// to -134217694 every time.
		int[][] pages = { { 17, -134217690 }, { 18, -134217689 }, { 19, -134217688 }, { 20, -402653168 } };
		for (int i = 0; i < pages.length; i++) {
			Phone.choose(pages[i][0]);
			Phone.awaitState(pages[i][1], 5000);
			Phone.press(Phone.RIGHT_SOFT);
			Phone.awaitState(-134217694, 5000);
		}
		final java.lang.reflect.Field text = GameMenu.class.getDeclaredField("text");
		text.setAccessible(true);
		Phone.choose(20);
		Phone.await("the version on the about page", new Phone.Condition() {
			public boolean holds() {
				try {
					// setAccessible(true) above lets get read the private static field, but the
					// checked exception still has to be caught.
					return ("Game version: " + Midlet.Version).equals(text.get(null)) && GameState.state == -402653168;
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.awaitState(-134217694, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.awaitState(-134217696, 5000);
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void levelSelectLocksPagesAndLeavesTheButtonRow() {
		toLevelSelect();
		key(Canvas.RIGHT, 1);
		key(Canvas.RIGHT, 2);
		key(Canvas.RIGHT, 3);
		// Fire on locked cell 3 keeps the level-select state, and LEFT still moves the selection
		// afterwards.
		assertFalse(GameState.isLevelUnlocked(3));
		Phone.fire();
		key(Canvas.LEFT, 2);
		assertEquals(-133431255, GameState.state);

		// The pound key turns to page 1 and selects cell 12, since a page holds 4×3 cells;
		// reopening starts on page 0, and a second pound wraps back to page 0.
		Phone.press(Canvas.KEY_POUND);
		awaitSelected(12);
		assertEquals(1, GameMenu.pageIndex);
		Phone.press(Phone.RIGHT_SOFT);
		toLevelSelect();
		assertEquals(0, GameMenu.pageIndex);
		Phone.press(Canvas.KEY_POUND);
		awaitSelected(12);
		Phone.press(Canvas.KEY_POUND);
		awaitSelected(0);
		assertEquals(0, GameMenu.pageIndex);

		// DOWN moves by one row of 4 cells, 0 to 4 to 8; past the last row no cell is selected,
		// and UP returns to cell 0.
		key(Canvas.DOWN, 4);
		key(Canvas.DOWN, 8);
		Phone.action(Canvas.DOWN);
		awaitSelected(-1);
		Phone.action(Canvas.UP);
		awaitSelected(0);
		Phone.fire();
		Phone.awaitState(402653349, 5000);
		Phone.action(Canvas.RIGHT);
		Phone.action(Canvas.RIGHT);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.awaitState(-133431255, 5000);
		Phone.fire();
		Phone.awaitState(402653349, 5000);
		// After RIGHT twice and back, the difficulty screen reopens at GameState.soundFlag rather
		// than at the page it was left on.
		assertEquals(GameState.soundFlag, Battle.pageIndex);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.awaitState(-133431255, 5000);
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void talentsAreLearntWithStarsAndUnlearntAllAtOnce() {
		toLevelSelect();
		// Level 1's stars are replaced here and restored in finally, so later tests see the old
		// value even when an assertion fails.
		byte stars = GameState.levelStars[0];
		GameState.levelStars[0] = 4;
		try {
			Phone.press(Phone.LEFT_SOFT);
			Phone.awaitState(402653348, 5000);
			Phone.fire();
			awaitValue(21, 1);
			Phone.action(Canvas.DOWN);
			Phone.fire();
			awaitValue(22, 1);
			Phone.fire();
			// The pound key unlearns every talent: values[22] and values[21] both drop to 0.
			Phone.press(Canvas.KEY_POUND);
			awaitValue(22, 0);
			assertEquals(0, GameState.values[21]);
			Phone.fire();
			awaitValue(22, 1);
			Phone.fire();
			awaitValue(22, 2);
			Phone.press(Canvas.KEY_POUND);
			awaitValue(22, 0);
		} finally {
			GameState.levelStars[0] = stars;
		}
		Phone.press(Phone.RIGHT_SOFT);
		Phone.awaitState(-133431255, 5000);
		Phone.press(Phone.RIGHT_SOFT);
	}

	@Test
	public void pauseMenuAndGameOverLeadBackToTheMainMenu() {
		play(0);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(36);
		Phone.awaitState(511576065, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(37);
		Phone.choose(39);
		Phone.choose(37);
		Phone.choose(38);
		Phone.awaitState(-133431266, 20000);

		play(0);
		// Zero lives for the human side end the match; the menu that follows has text 5 as its
		// first entry.
		GameState.level.map.players[GameState.level.map.humanSide].lives = 0;
		Phone.awaitState(-402653178, 5000);
		assertEquals(5, menuWith(38)[0].textId);
		Phone.choose(38);
	}

	@Test
	public void theDifficultyChosenIsTheStarsALevelCompleteAwards() {
		play(1);
		assertEquals(1, GameMap.difficulty);
		assertEquals(GameConfig.difficulty1SpeedFactor, Battle.factors[0]);
		// This wave count finishes the level at difficulty 1, which gives 2 stars; the saved
		// values[0] then reads 1, the bit for level 1.
		Stage.level = GameConfig.baseWaveCount + GameConfig.wavesPerDifficulty;
		Phone.awaitState(402653350, 5000);
		assertEquals(2, GameState.levelStars[0]);
		Phone.await("level 2 to open", new Phone.Condition() {
			public boolean holds() {
				return GameState.isLevelUnlocked(1);
			}
		}, 5000);
		Phone.fire();
		Phone.awaitState(-133431255, 5000);
		assertEquals(1, saved(0));
		Phone.press(Phone.RIGHT_SOFT);
	}

	/** Starts level 1 from the main menu at the difficulty page given (0 to 2). */
	private static void play(int difficulty) {
		toLevelSelect();
		Phone.fire();
		Phone.awaitState(402653349, 5000);
		// Two LEFT presses come first, so with three pages the RIGHT presses count from page 0.
		Phone.action(Canvas.LEFT);
		Phone.action(Canvas.LEFT);
		for (int i = 0; i < difficulty; i++)
			Phone.action(Canvas.RIGHT);
		Phone.fire();
		Phone.awaitState(168, 20000);
		Phone.fire();
		Phone.awaitState(511576065, 10000);
	}

	private static void toLevelSelect() {
		Phone.choose(1);
		Phone.choose(6);
		Phone.awaitState(-133431255, 5000);
		awaitSelected(0);
	}

	private static MenuItem[] menuWith(final int actionId) {
		Phone.await("an entry with action " + actionId, new Phone.Condition() {
			public boolean holds() {
				MenuItem[] items = GameMenu.items;
				// items may be null while a menu is being rebuilt.
				for (int i = 0; items != null && i < items.length; i++)
					if (items[i] != null && items[i].actionId == actionId)
						return true;
				return false;
			}
		}, 5000);
		return GameMenu.items;
	}

	/** Presses a direction and waits for the level-select grid to select the given cell. */
	private static void key(int gameAction, int selected) {
		Phone.action(gameAction);
		awaitSelected(selected);
	}

	/** Waits until exactly this cell (or, for -1, no cell) is selected. */
	private static void awaitSelected(final int index) {
		Phone.await("cell " + index + " alone selected", new Phone.Condition() {
			public boolean holds() {
				MenuItem[] items = GameMenu.items;
				// Only the level-select grid counts; its first item must be a ValueSelector.
				if (items == null || !(items[0] instanceof ValueSelector))
					return false;
				for (int i = 0; i < items.length; i++)
					if (items[i] == null || items[i].selected != (i == index))
						return false;
				// For -1 only the selected flags are checked, not selectedIndex.
				return index < 0 || GameMenu.selectedIndex == index;
			}
		}, 5000);
	}

	/** Waits for the menu to show the entry with this action, text and text id. */
	private static void awaitEntry(final int actionId, final String text, final int textId) {
		Phone.await("entry " + actionId + " to read " + text + " / " + textId, new Phone.Condition() {
			public boolean holds() {
				MenuItem[] items = GameMenu.items;
				for (int i = 0; items != null && i < items.length; i++)
					if (items[i] != null && items[i].actionId == actionId)
						return items[i].textId == textId && (text == null || text.equals(items[i].getText()));
				return false;
			}
		}, 5000);
	}

	/** Waits until values[n] holds the value and the "params" record has it saved. */
	private static void awaitValue(final int n, final int value) {
		Phone.await("values[" + n + "] = " + value + " saved", new Phone.Condition() {
			public boolean holds() {
				// Both the value in memory and the saved record must match, so the save itself is
				// awaited.
				return GameState.values[n] == value && saved(n) == value;
			}
		}, 5000);
	}

	/** values[n] as the "params" record holds it. */
	private static int saved(int n) {
		byte[] p = SaveData.readBytes("params");
		// Integer.MIN_VALUE matches no awaited value, so awaitValue keeps polling.
		if (p == null)
			return Integer.MIN_VALUE; // read while the game rewrites it
		// Each value takes 4 bytes at n*4, e.g. values[10] takes bytes 40 to 43.
		return LicenseManager.bytesToInt(p[n << 2], p[(n << 2) + 1], p[(n << 2) + 2], p[(n << 2) + 3]);
	}
}
