/*
 * Polls the menu map's units until each of the two owners has one tracked unit, of type below 6,
 * that has moved to another grid cell.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Behind the main menu the menu map plays a battle: both sides send creeps, which walk.
 */
public class MenuBattleTest {
	@Test
	public void bothSidesSendWalkingCreepsBehindTheMainMenu() {
		Phone.toMainMenu();
		assertEquals(2, GameState.mode);
		final Unit[] seen = new Unit[2];
		final int[] cell = new int[2];
		Phone.await("a creep of each side to walk a cell", new Phone.Condition() {
			public boolean holds() {
				for (int i = 0; i < GameMap.units.length; i++) {
					Unit u = GameMap.units[i];
					if (u == null || !u.alive || u.type >= 6)
						continue;
					// A cell becomes x*100+y, e.g. (3,7) gives 307; owner ids must be 0 or 1 to
					// index the two-slot arrays.
					int id = u.owner.id, at = u.gridPos.x * 100 + u.gridPos.y;
					if (seen[id] == null) {
						seen[id] = u;
						cell[id] = at;
					} else if (seen[id] == u && cell[id] != at)
						cell[id] = -1;
				}
				// -1 marks a side whose tracked unit moved; both sides must reach it.
				return cell[0] == -1 && cell[1] == -1;
			}
		}, 20000);
	}
}
