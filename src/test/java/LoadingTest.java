import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Loading reaches 100 and leaves the loading state with every image of the table
 * loaded, the ground frames cut to the map's tile size.
 */
public class LoadingTest {
	@Test
	public void loadingEndsWithEveryImageLoaded() {
		Phone.start();
		Phone.choose(100);
		Phone.awaitState(65691, 10000);
		Phone.awaitState(65693, 20000);
		for (int i = 0; i < Draw.TOTAL; i++) {
			// 31 is the one slot the table leaves empty
			if (i != 31)
				assertTrue("image " + i + " not loaded", Draw.getWidth(i) > 0);
		}
		assertEquals(GameMap.tileSize, Draw.getWidth(Draw.IMG_GROUND));
		assertEquals(GameMap.tileSize, Draw.getHeight(Draw.IMG_GROUND));
	}
}
