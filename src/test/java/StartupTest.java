import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The game runs by itself through its startup states and waits for a key.
 */
public class StartupTest {
	@Test
	public void startsThroughItsStatesAndAnswersAKey() {
		Phone.start();
		Phone.awaitState(-402653155, 20000);
		Phone.choose(100);
		// the studio, publisher and partner logos, loading, then "press a key"
		Phone.awaitState(65705, 5000);
		Phone.awaitState(65706, 5000);
		Phone.awaitState(65707, 5000);
		Phone.awaitState(65691, 5000);
		Phone.awaitState(65693, 20000);
		assertEquals(24, Screen.frameRate);
		Phone.press(Phone.LEFT_SOFT);
		Phone.awaitState(-133431266, 20000);
	}
}
