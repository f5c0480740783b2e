import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The cursor moves with the keys, builds each of the five towers on the pads of row 9
 * for its price, and the tower menu sells each upgrade for its price up to its last level.
 */
public class TowerBuildTest {
	@Test
	public void theCursorBuildsEachTowerAndTheUpgradesCostTheirPriceUpToTheirLimit() {
		Level.bootAndStart();
		int[] prices = { 65, 100, 130, 150, 1000 };
		for (int type = 10; type <= 14; type++) {
			if (type == 14)
				Level.player().setResources(1000);
			int money = Level.player().getResources();
			Level.build(type, type - 5, 9);
			assertTrue("tower " + type + " at cursor " + Level.cursor()[0], GameMap.unitAt(type - 5, 9) >= 0);
			Unit tower = GameMap.units[GameMap.unitAt(type - 5, 9)];
			assertEquals(type, tower.type);
			assertTrue(tower.alive);
			assertEquals(money - prices[type - 10], Level.player().getResources());
		}
		// the hub (type 14) links the towers within three cells of it
		assertEquals(GameMap.unitAt(9, 9), Level.player().controller.hubSlot);
		assertTrue(GameMap.units[GameMap.unitAt(6, 9)].linkParent >= 0);

		Level.player().setResources(5000);
		Level.moveCursor(5, 9);
		Phone.fire();
		Phone.awaitState(-33552379, 2000);
		final Unit tower = GameMap.units[Cursor.targetIndex];
		assertEquals(10, tower.type);
		// damage: four levels at 65, 130, 260, 520, each doubling the shot's power
		for (int level = 1; level <= 4; level++)
			upgrade(73, tower, 65 << (level - 1), 40 << level, 3, 25);
		assertEquals(-1, tower.attackPrice);
		// rate: two levels at 65, 130, each a quarter off the reload; a fifth damage level is refused
		Phone.choose(73);
		upgrade(74, tower, 65, 640, 3, 19);
		upgrade(74, tower, 130, 640, 3, 15);
		// range: two levels at 65, 130, one cell each
		upgrade(75, tower, 65, 640, 4, 15);
		upgrade(75, tower, 130, 640, 5, 15);
		assertEquals(-1, tower.ratePrice);
		assertEquals(-1, tower.rangePrice);
		assertEquals(5000 - 975 - 195 - 195, Level.player().getResources());
	}

	private static void upgrade(int action, final Unit tower, int price, int power, int range, int reload) {
		final int money = Level.player().getResources();
		Phone.choose(action);
		Phone.await("the upgrade to be paid", new Phone.Condition() {
			public boolean holds() {
				return Level.player().getResources() != money;
			}
		}, 2000);
		Phone.frameEnd();
		assertEquals(money - price, Level.player().getResources());
		assertEquals(power, tower.attackPower);
		assertEquals(range, tower.range);
		assertEquals(reload, tower.waitTime);
	}
}
