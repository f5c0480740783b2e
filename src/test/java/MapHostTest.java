import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Maps past the first two levels come from the map host (the stand-in on the JAD's
 * Map-Host); a map the host lacks leads back to the main menu.
 */
public class MapHostTest {
	@Test
	public void aLevelPastTheSecondComesFromTheHostAndAMissingOneLeadsBackToTheMenu() throws Exception {
		File maps = new File("target/maphost-test");
		maps.mkdirs();
		// the host has level 3's map and not level 4's
		Files.copy(new File("stubs/maps/map2c.tmx").toPath(), new File(maps, "map2c.tmx").toPath(), StandardCopyOption.REPLACE_EXISTING);
		new File(maps, "map3c.tmx").delete();
		maphost.MapHost.main(new String[] { "27080", maps.getPath() });

		Phone.toMainMenu();
		GameState.values[0] = 7; // levels 1 to 3 won

		startLevel(3);
		Phone.awaitState(-133431266, 20000);
		assertEquals(2, GameState.mode);
		assertEquals(0, GameMap.mapId);

		startLevel(2);
		Phone.awaitState(168, 20000);
		assertEquals(0, GameState.mode);
		assertEquals(2, GameMap.mapId);
	}

	/** Picks the level-select cell (0 = level 1) and starts it from the difficulty screen. */
	private static void startLevel(int cell) {
		Phone.choose(1);
		Phone.choose(6);
		Phone.awaitState(-133431255, 5000);
		for (int i = 1; i <= cell; i++) {
			final int next = i;
			Phone.action(Canvas.RIGHT);
			Phone.await("cell " + next, new Phone.Condition() {
				public boolean holds() {
					return GameMenu.selectedIndex == next;
				}
			}, 5000);
		}
		Phone.fire();
		Phone.awaitState(402653349, 5000);
		Phone.fire();
	}
}
