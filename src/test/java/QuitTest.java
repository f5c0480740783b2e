import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit in the main menu asks first; No goes back, Yes ends the MIDlet.
 */
public class QuitTest {
	@Test
	public void exitAsksFirstAndYesEndsTheGame() {
		Phone.toMainMenu();
		Phone.choose(5);
		Phone.choose(29);
		Phone.awaitState(-133431266, 5000);
		assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Midlet);

		Phone.choose(5);
		Phone.choose(28);
		Phone.await("the MIDlet to end", new Phone.Condition() {
			public boolean holds() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
			}
		}, 5000);
		assertEquals(0, GameState.state);
	}
}
