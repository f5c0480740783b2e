import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The first wave walks from the enemy's base to the goal past one tower; each creep at
 * the goal costs a life, each kill pays its reward, the HUD shows money, lives and the next wave,
 * the wave's end saves the game, and Continue in the main menu resumes it with the towers, money,
 * lives and the enemy's strength. The strength of a game continued after wave 25.
 */
public class WaveTest {
	@Test
	public void aWaveWalksToTheGoalPastATowerAndItsEndSavesWhatContinueResumes() {
		Level.bootAndStart();
		Level.build(10, 13, 14);
		Level.fast();
		Phone.await("the first creep", new Phone.Condition() {
			public boolean holds() {
				return Stage.phase == 2 && Level.enemy().wave.aliveCount > 0;
			}
		}, 20000);
		assertEquals(20, Level.player().lives);
		Phone.await("the end of the wave", new Phone.Condition() {
			public boolean holds() {
				return Stage.level == 1;
			}
		}, 60000);
		Phone.frameEnd();
		Faction enemy = Level.enemy(), player = Level.player();
		int through = enemy.throughCount, killed = enemy.destroyedCount;
		assertEquals(6, through + killed);
		assertTrue("through " + through + ", killed " + killed, through > 0 && killed > 0);
		assertEquals(20 - through, player.lives);
		assertEquals(635 + 9 * killed, player.getResources());
		final String hud = "$" + player.getResources() + " " + player.lives + " 2";
		Phone.await("the HUD to show " + hud, new Phone.Condition() {
			public boolean holds() {
				return hud.equals(Level.get(ScoreBoard.class, "moneyDisplay") + " " + Level.get(ScoreBoard.class, "firstText") + " "
						+ Level.get(ScoreBoard.class, "waveText"));
			}
		}, 2000);

		// the record "game": money, lives, wave, the difficulty, then each tower
		assertEquals(0, GameState.values[5]);
		byte[] saved = SaveData.readBytes("game");
		int[] expected = { player.getResources(), player.lives, 1 };
		for (int i = 0; i < 3; i++)
			assertEquals(expected[i], LicenseManager.bytesToInt(saved[4 * i], saved[4 * i + 1], saved[4 * i + 2], saved[4 * i + 3]));
		assertEquals(10, LicenseManager.bytesToInt(saved[16], saved[17], saved[18], saved[19]));

		int money = player.getResources(), lives = player.lives;
		int[] strength = (int[]) enemy.healthByType.clone();
		continueFromThePauseMenu();
		Phone.fire();
		Phone.awaitState(Level.PLAY, 5000);
		assertEquals(1, Stage.level);
		assertEquals(money, Level.player().getResources());
		assertEquals(lives, Level.player().lives);
		assertArrayEquals(strength, Level.enemy().healthByType);
		Unit tower = GameMap.units[GameMap.unitAt(13, 14)];
		assertEquals(10, tower.type);
		assertTrue(tower.alive);

		// the hardest difficulty's 30 waves: a game continued after wave 25 keeps the faster growth
		// of the first 25 waves
		Phone.press(Phone.RIGHT_SOFT);
		Phone.awaitState(-401866744, 2000);
		Phone.choose(37);
		Phone.choose(38);
		Level.startFirstLevel(2);
		Level.fast();
		Phone.await("the first creep", new Phone.Condition() {
			public boolean holds() {
				return Stage.phase == 2 && Level.enemy().wave.aliveCount > 0;
			}
		}, 20000);
		Stage.level = 25;
		Phone.await("the end of wave 26", new Phone.Condition() {
			public boolean holds() {
				return Stage.level == 26;
			}
		}, 60000);
		Phone.frameEnd();
		continueFromThePauseMenu();
		assertEquals(26, Stage.level);
		strength = new int[] { GameConfig.soldierHealth, GameConfig.patrolEnemyHealth, GameConfig.shockUnitHealth, GameConfig.speedRollerHealth,
				GameConfig.jumperHealth, GameConfig.bomberHealth };
		for (int wave = 0; wave <= 26; wave++)
			for (int i = 0; i < 6; i++)
				strength[i] += strength[i] / (wave < 25 ? GameConfig.healthGrowthDivisor : GameConfig.healthGrowthDivisor << 1);
		assertArrayEquals(strength, Level.enemy().healthByType);
	}

	/** The pause menu's main menu (confirmed), then Continue up to "press a key". */
	private static void continueFromThePauseMenu() {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.awaitState(-401866744, 2000);
		Phone.choose(37);
		Phone.choose(38);
		Phone.awaitState(-133431266, 10000);
		Phone.choose(0);
		Phone.awaitState(168, 10000);
	}
}
