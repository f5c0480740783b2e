import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * In a wave, key 7 raises the stasis field until it runs out and then cools down, key 9
 * sends the air strike, which hits the creeps under its flight, and the right soft key pauses play
 * until the pause menu's Continue.
 */
public class PowersTest {
	@Test
	public void stasisAndAirStrikeActOnAWaveAndPauseHoldsTheGame() throws InterruptedException {
		Level.bootAndStart();
		Level.fast();
		Phone.await("three creeps", new Phone.Condition() {
			public boolean holds() {
				return Stage.phase == 2 && Level.enemy().wave.aliveCount >= 3;
			}
		}, 20000);
		final BaseUnit stasis = GameMap.powers[0], strike = GameMap.powers[1];
		Phone.press('7');
		await("the stasis field", stasis, true);
		await("the stasis field to run out", stasis, false);
		Phone.press('7');

		Unit[] creeps = new Unit[GameMap.units.length];
		int[] health = new int[creeps.length];
		for (int i = 0; i < creeps.length; i++)
			if (GameMap.units[i] != null && GameMap.units[i].alive && GameMap.units[i].type < 6) {
				creeps[i] = GameMap.units[i];
				health[i] = creeps[i].health;
			}
		Phone.press('9');
		await("the air strike", strike, true);
		assertFalse("the stasis field cools down", stasis.isRunning());
		await("the air strike to end", strike, false);
		boolean hit = false;
		for (int i = 0; i < creeps.length; i++)
			hit |= creeps[i] != null && creeps[i].health <= health[i] - 100;
		assertTrue(hit);

		Phone.press(Phone.RIGHT_SOFT);
		Phone.awaitState(-401866744, 2000);
		final int turn = GameState.level.map.turn;
		Thread.sleep(300);
		assertEquals(turn, GameState.level.map.turn);
		Phone.choose(36);
		Phone.awaitState(Level.PLAY, 2000);
		Phone.await("play to go on", new Phone.Condition() {
			public boolean holds() {
				return GameState.level.map.turn > turn;
			}
		}, 2000);
	}

	private static void await(String what, final BaseUnit power, final boolean running) {
		Phone.await(what, new Phone.Condition() {
			public boolean holds() {
				return power.isRunning() == running;
			}
		}, 10000);
	}
}
