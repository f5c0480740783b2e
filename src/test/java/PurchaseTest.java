import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/**
 * Purchases by SMS from the main menu and the pause menu, credited only on a paid answer
 * of the billing stand-in, and the licence key, refused when wrong. Each offer's screen
 * shows the price of the SMS it sends.
 */
public class PurchaseTest {
	@BeforeClass
	public static void startAtTheMainMenu() {
		Phone.toMainMenu();
	}

	@Test
	public void anSmsPurchaseCreditsBonusPacksOnlyOnAPaidAnswer() {
		int packs = GameState.values[6];
		Phone.choose(4);
		Phone.choose(40);
		Phone.choose(97);
		sendAtPrice("1 EUR", "10001");
		assertEquals(packs, GameState.values[6]);
		Phone.choose(4);
		Phone.choose(44);
		sendAtPrice("2 EUR", "10002");

		Phone.choose(1);
		Phone.choose(6);
		Phone.choose(8);
		Phone.awaitState(402653349, 5000);
		Phone.fire();
		Phone.awaitState(168, 20000);
		Phone.fire();
		Phone.awaitState(511576065, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(98);
		Phone.choose(99);
		Phone.awaitState(-401866744, 5000);
		assertEquals("10002", Connection.lastNumber);
		assertEquals(packs, GameState.values[6]);

		Connection.paid = true;
		try {
			Phone.choose(98);
			Phone.choose(99);
			Phone.awaitState(-134217684, 5000);
			Phone.awaitState(-401866744, 5000);
		} finally {
			Connection.paid = false;
		}
		assertEquals(packs + 2, GameState.values[6]);
		Phone.choose(37);
		Phone.choose(38);
		Phone.awaitState(-133431266, 20000);
	}

	/** The offer's screen shows this price; its Send SMS goes to this number, unpaid, back to the main menu. */
	private static void sendAtPrice(final String price, String number) {
		Phone.await("the offer's price " + price, new Phone.Condition() {
			public boolean holds() {
				String text = (String) Level.get(GameMenu.class, "text");
				return GameState.state == -134217685 && text != null && text.endsWith(" " + price);
			}
		}, 5000);
		Phone.choose(45);
		Phone.awaitState(-133431266, 5000);
		assertEquals(number, Connection.lastNumber);
	}

	@Test
	public void aWrongLicenceKeyIsRefusedAndNothingStored() {
		byte[] saved = SaveData.readBytes("params");
		Phone.choose(47);
		Phone.choose(89);
		Phone.typeInForm("ABCDEF12", Text.get(91));
		Phone.await("the key to be checked", new Phone.Condition() {
			public boolean holds() {
				return GameState.values[15] == 0xABCD;
			}
		}, 5000);
		assertFalse(GameState.values[15] == GameState.values[11] && GameState.values[16] == GameState.values[12]);
		assertNull(SaveData.loadString("localKey"));
		assertArrayEquals(saved, SaveData.readBytes("params"));
		Phone.press(Phone.RIGHT_SOFT);
	}
}
