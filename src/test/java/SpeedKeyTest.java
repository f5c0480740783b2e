import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * In play the left soft key cycles the game speed 24, 48, 96 frames a second, and the
 * loop runs at the speed picked.
 */
public class SpeedKeyTest {
	@Test
	public void leftSoftKeyCyclesTheFrameRateInPlay() throws InterruptedException {
		Level.bootAndStart();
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
