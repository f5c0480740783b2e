import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Issue 8: the last life lost to a creep at the goal opens the game-over menu; the end of the
 * 20th wave opens the level-complete screen, and a key there leads to the level select with the
 * second level unlocked.
 */
public class WinLossTest {
	@Test
	public void theLastLifeLosesAndTheTwentiethWaveWinsAndUnlocksLevelTwo() {
		Level.bootAndStart();
		Level.fast();
		Level.player().startingResources = 1;
		Phone.awaitState(-402653178, 60000);
		assertEquals(0, Level.player().startingResources);
		assertFalse(GameState.hasFlag(1));
		Phone.choose(38);

		Level.startFirstLevel();
		Level.fast();
		Phone.await("the first wave", new Phone.Condition() {
			public boolean holds() {
				return Stage.phase == 2;
			}
		}, 20000);
		Stage.level = 19;
		Phone.awaitState(402653350, 60000);
		assertEquals(GameState.level.map.humanSide, GameState.level.map.winner);
		Phone.await("level 2 to unlock", new Phone.Condition() {
			public boolean holds() {
				return GameState.hasFlag(1);
			}
		}, 2000);
		assertEquals(-1, GameState.values[5]);
		Phone.fire();
		Phone.awaitState(-133431255, 5000);
	}
}
