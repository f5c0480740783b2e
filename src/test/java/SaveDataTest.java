/*
 * Writes options and a country through the menus into a file-backed record store under a fresh
 * home, then starts a second JVM on that same home and checks what its state 150 loaded. The
 * second JVM runs this class's main, which boots the game, waits for "press a key" (65693) and
 * prints one "loaded" line that the first JVM compares with its own values. The other tests read
 * and write SaveData directly on that store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The record store on disk (MicroEmulator's --rms file, in a home of its own) keeps the
 * options and the chosen country that saveState wrote, and state 150 of a restarted game reads them.
 */
public class SaveDataTest {
	@BeforeClass
	public static void startOnAFreshRecordStore() throws Exception {
		// createTempFile, delete and mkdir turn a unique temporary file name into an empty
		// directory, so every run starts without records.
		File home = File.createTempFile("rms", "");
		home.delete();
		home.mkdir();
		// This is set before Phone.start so that the file record store lands in this home, which
		// the restarted JVM is given as well.
		System.setProperty("user.home", home.getPath());
		Phone.start("--rms", "file");
	}

	/** The restarted game: a second JVM on the same record store prints what state 150 loaded. */
	public static void main(String[] args) {
		try {
			Phone.start("--rms", "file");
			Phone.awaitState(65693, 20000);
			System.out.println("loaded " + loaded(0));
		} finally {
			System.exit(0);
		}
	}

	/**
	 * Builds the line main prints: every GameState value, with `launches` added to values[1], then
	 * the chosen country index; loaded(1) thus expects the restart to differ from here only by one
	 * in values[1].
	 */
	private static String loaded(int launches) {
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < GameState.values.length; i++)
			line.append(GameState.values[i] + (i == 1 ? launches : 0)).append(' ');
		return line.append(LicenseManager.selectedIndex).toString();
	}

	@Test
	public void aRestartedGameReadsBackTheOptionsAndTheCountry() throws Exception {
		Phone.choose(100);
		Phone.awaitState(65693, 20000);
		Phone.fire();
		Phone.choose(2);
		Phone.choose(11);
		Phone.choose(12);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(4);
		Phone.choose(44);
		Phone.choose(97);
		Phone.awaitState(-134217685, 5000);
		assertEquals(1, GameState.values[10]);

		Process restart = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"), "SaveDataTest")
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(restart.getInputStream()));
		String line;
		// Skips the emulator's other output; if the process ends without a "loaded" line, line
		// stays null and the assertion fails.
		while ((line = out.readLine()) != null && !line.startsWith("loaded "))
			;
		restart.destroy();
		assertEquals("loaded " + loaded(1), line);
	}

	@Test
	public void theSettingsSetRoundTripsThroughStoreRecord() {
		SaveData settings = new SaveData("settings", false);
		settings.setString("country", "2");
		settings.setString("operator", "TEST");
		settings.save();
		settings.close();
		settings = new SaveData("settings", true);
		assertEquals("2", settings.getString("country"));
		assertEquals("TEST", settings.getString("operator"));
		settings.close();
	}

	@Test
	public void aMissingKeyReadsAsNull() {
		// These keys are never written here, so on the fresh store they read as null.
		assertNull(SaveData.loadString("gzid"));
		assertNull(SaveData.readBytes("game"));
		assertNull(new SaveData("settings", true).getString("gzid"));
	}
}
