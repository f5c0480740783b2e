import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * After running out of memory the game starts over in low-memory mode: no logos, the
 * images of the richer quality are left out and their slots draw a related sprite instead.
 */
public class LowMemoryTest {
	@Test
	public void lowMemoryStartSkipsTheLogosAndMissingSpritesTakeTheirFallback() {
		Phone.start();
		Phone.awaitState(-402653155, 20000);
		GameState.handleOutOfMemory();
		assertEquals(1, GameState.values[7]);
		Phone.awaitState(-402653155, 10000);
		Phone.choose(100);
		Phone.awaitState(65693, 20000);
		Phone.await("a finished paint", new Phone.Condition() {
			public boolean holds() {
				return !GameMidlet.canvas.painting;
			}
		}, 2000);

		// the tyrel gun (richer quality) is drawn with the tank gun
		int w = Draw.getWidth(Draw.IMG_TANK_GUN_OLD);
		int h = Draw.getHeight(Draw.IMG_TANK_GUN_OLD);
		assertEquals(w, Draw.getWidth(Draw.IMG_TYREL_T1));
		int[] gun = pixels(Draw.IMG_TANK_GUN_OLD, w, h);
		assertFalse(Arrays.equals(pixels(-1, w, h), gun));
		assertArrayEquals(gun, pixels(Draw.IMG_TYREL_T1, w, h));
	}

	private static int[] pixels(int image, int w, int h) {
		Image img = Image.createImage(w, h);
		if (image >= 0)
			Draw.drawSprite(img.getGraphics(), image, 3, 0, 0);
		int[] rgb = new int[w * h];
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		return rgb;
	}
}
