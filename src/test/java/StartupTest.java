import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartupTest {
	@Test
	public void startsThroughItsStatesAndAnswersAKey() {
		Phone.start();
		Phone.awaitState(-402653155, 20000);
	}
}
