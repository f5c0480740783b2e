/*
 * Boots the game once and leaves it in the first-start language menu (-402653155) while the tests
 * call Text and TextWrapper directly. Each test calls loadText itself, so no test depends on the
 * language another one left loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text serves each language's texts, fills templates and wraps long texts to the screen.
 * The game waits in its first-start language menu meanwhile, which draws plain strings only.
 * A text wraps to 50 lines at most.
 */
public class TextTest {
	@BeforeClass
	public static void startTheGame() {
		Phone.start();
		Phone.awaitState(-402653155, 20000);
	}

	@Test
	public void eachLanguageGivesItsOwnTextsAndLacksNoneOfTheEnglishIds() {
		String[] exit = { "Exit", "Выход", "Beenden", "Quitter", "Salir" };
		Text.loadText(0);
		String[] english = new String[230];
		for (int id = 0; id < english.length; id++)
			english[id] = Text.get(id);
		for (int lang = 0; lang < exit.length; lang++) {
			Text.loadText(lang);
			assertEquals(exit[lang], Text.get(13));
			for (int id = 0; id < english.length; id++)
				assertEquals("text " + id + " of language " + lang, english[id].length() == 0, Text.get(id).length() == 0);
		}
	}

	@Test
	public void templatesFillTheirThreePlacesAndLeaveANullPlaceEmpty() {
		Text.loadText(0);
		assertEquals("Twin pack\n3 x 10\nSMS price: $1", Text.format(Text.get(84), "Twin pack", "3 x 10", "$1"));
		// The two unused places are null and come out empty, leaving "Score: 120".
		assertEquals("Score: 120", Text.format(Text.get(141), "120", null, null));
		assertEquals("You play for the red side. The enemy plays for the blue side. Good luck!",
				Text.format(Text.get(135), Text.get(137), Text.get(136), null));
	}

	@Test
	public void longTextsWrapToTheScreenWidthKeepingEveryWordAndBreakAtNewlines() {
		Text.loadText(1);
		String help = Text.get(27);
		TextWrapper wrapped = new TextWrapper(help, false);
		assertTrue(wrapped.lines.length > 3);
		StringBuffer joined = new StringBuffer(wrapped.lines[0]);
		for (int i = 1; i < wrapped.lines.length; i++)
			joined.append(' ').append(wrapped.lines[i]);
		// Joining the lines with one space gives the text back, so wrapping only splits at spaces
		// and drops just the space it splits at.
		assertEquals(help, joined.toString());
		assertTrue(Text.textWidth(27) <= Screen.width - 20);
		assertEquals(wrapped.lines.length * Text.lineHeight(), Text.textHeight(27));

		String[] controls = new TextWrapper(Text.get(28), false).lines;
		assertTrue(controls.length >= 6);
		// Text 28 breaks at its newlines, and the newline itself is kept in no line.
		for (int i = 0; i < controls.length; i++)
			assertEquals(-1, controls[i].indexOf('\n'));
	}

	@Test
	public void aTextWrapsToFiftyLinesAtMost() {
		StringBuffer many = new StringBuffer();
		// Sixty numbered lines, each ending in a newline, would make 60 lines; the wrapper stops
		// at 50.
		for (int i = 1; i <= 60; i++)
			many.append(i).append(" \n");
		assertEquals(50, new TextWrapper(many.toString(), false).lines.length);
	}
}
