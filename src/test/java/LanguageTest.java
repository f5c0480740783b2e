import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The player picks a language in the first-start menu and again in the options; the
 * screens then show that language's texts.
 */
public class LanguageTest {
	@Test
	public void theFirstStartMenuAndTheOptionsChooseTheLanguageTheScreensShow() throws Exception {
		Phone.start();
		Phone.awaitState(-402653155, 20000);
		assertEquals(-1, GameState.values[10]);
		awaitSelected(0);
		Phone.action(Canvas.DOWN);
		awaitSelected(1);
		Phone.fire();
		Phone.awaitState(65693, 20000);
		assertEquals(1, GameState.values[10]);
		assertEquals("Играть", Text.get(8));
		Phone.fire();
		Phone.awaitState(-133431266, 20000);
		assertEquals("Таланты", talentsButtonAtLevelSelect());

		Phone.choose(2);
		Phone.choose(11);
		Phone.await("German", new Phone.Condition() {
			public boolean holds() {
				return GameState.values[10] == 2 && "Spielen".equals(Text.get(8));
			}
		}, 5000);
		assertEquals("Spielen", Text.get(8));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.awaitState(-133431266, 5000);
		assertEquals("Talente", talentsButtonAtLevelSelect());
	}

	private static void awaitSelected(final int index) {
		Phone.await("language " + index + " selected", new Phone.Condition() {
			public boolean holds() {
				return GameMenu.getBackState() == -402653155 && GameMenu.selectedIndex == index && GameMenu.items[index].selected;
			}
		}, 5000);
	}

	/** Opens the level select, reads the label of its talents button and goes back to the main menu. */
	private static String talentsButtonAtLevelSelect() throws Exception {
		Phone.choose(1);
		Phone.choose(6);
		Phone.awaitState(-133431255, 5000);
		java.lang.reflect.Field buttons = GameMenu.class.getDeclaredField("buttons");
		java.lang.reflect.Field label = Button2.class.getDeclaredField("label");
		buttons.setAccessible(true);
		label.setAccessible(true);
		String text = (String) label.get(((Button2[]) buttons.get(null))[2]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.awaitState(-133431266, 5000);
		return text;
	}
}
