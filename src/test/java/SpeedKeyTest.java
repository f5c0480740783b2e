import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Issue 3: in play the left soft key cycles the game speed 24, 48, 96 frames a second, and the
 * loop runs at the speed picked.
 */
public class SpeedKeyTest {
	@Test
	public void leftSoftKeyCyclesTheFrameRateInPlay() throws InterruptedException {
		Phone.start();
		Phone.choose(100);
		Phone.awaitState(65693, 20000);
		Phone.fire();
		Phone.awaitState(-133431266, 20000);
		Phone.choose(1);
		Phone.choose(6);
		Phone.awaitState(-133431255, 5000);
		Phone.await("the first level selected", new Phone.Condition() {
			public boolean holds() {
				return (GameMenu.items[0] instanceof ValueSelector) && GameMenu.items[0].selected;
			}
		}, 5000);
		Phone.fire();
		Phone.awaitState(402653349, 5000);
		Phone.fire();
		Phone.awaitState(168, 10000);
		Phone.fire();
		Phone.awaitState(511576065, 5000);
		assertEquals(24, Screen.frameRate);

		Phone.press(Phone.LEFT_SOFT);
		awaitFrameRate(48);
		Phone.press(Phone.LEFT_SOFT);
		awaitFrameRate(96);
		Thread.sleep(1000);
		assertTrue("frames in a second at 96: " + Screen.tickCount, Screen.tickCount > 36);
		Phone.press(Phone.LEFT_SOFT);
		awaitFrameRate(24);
		Thread.sleep(1000);
		assertTrue("frames in a second at 24: " + Screen.tickCount, Screen.tickCount < 36);
		assertEquals(511576065, GameState.state);
	}

	private static void awaitFrameRate(final int rate) {
		Phone.await("frame rate " + rate, new Phone.Condition() {
			public boolean holds() {
				return Screen.frameRate == rate;
			}
		}, 2000);
	}
}
