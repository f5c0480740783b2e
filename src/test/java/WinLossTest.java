import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The last life lost to a creep at the goal opens the game-over menu; the end of the
 * 20th wave opens the level-complete screen, and a key there leads to the level select with the
 * second level unlocked. That screen counts the creeps let through and destroyed and the
 * money earned.
 */
public class WinLossTest {
	@Test
	public void theLastLifeLosesAndTheTwentiethWaveWinsAndUnlocksLevelTwo() {
		Level.bootAndStart();
		Level.fast();
		Level.player().lives = 1;
		Phone.awaitState(-402653178, 60000);
		assertEquals(0, Level.player().lives);
		assertFalse(GameState.isLevelUnlocked(1));
		Phone.choose(38);

		Level.startFirstLevel();
		Level.build(10, 13, 14);
		Level.fast();
		Phone.await("the first wave", new Phone.Condition() {
			public boolean holds() {
				return Stage.phase == 2;
			}
		}, 20000);
		Stage.level = 19;
		Phone.awaitState(402653350, 60000);
		GameMap map = GameState.level.map;
		assertEquals(map.humanSide, map.winner);
		Faction enemy = Level.enemy();
		assertTrue("through " + map.throughCount + ", destroyed " + map.destroyedCount, map.throughCount > 0 && map.destroyedCount > 0);
		assertEquals(enemy.throughCount, map.throughCount);
		assertEquals(enemy.destroyedCount, map.destroyedCount);
		assertEquals(Level.player().score + enemy.score, map.earnedTotal);
		Phone.await("level 2 to unlock", new Phone.Condition() {
			public boolean holds() {
				return GameState.isLevelUnlocked(1);
			}
		}, 2000);
		assertEquals(-1, GameState.values[5]);
		Phone.fire();
		Phone.awaitState(-133431255, 5000);
	}
}
