/*
 * Runs the game as a state machine in which the static state integer decides what update, paint
 * and onKey do on each frame. Named cases cover startup, loading, error screens and play, and
 * every other value is read bit by bit to switch on the map, scoreboard, cursor, menu, text entry
 * and HTTP components. Startup goes 150 (load or create the saved values), then 153 (text), then
 * 154 (music), then three frame countdowns, then 65691 (loading progress). The settings are kept
 * in the shared values and levelStars arrays, and saveState and state 150 must use the same byte
 * layout for them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameState extends Screen {
	public static final int HC_MODE_SINGLEPLAYER = 0;
	public static final int HC_MODE_MATCHUP = 1;
	public static final int HC_MODE_MAIN_MENU = 2;
	/**
	 * The loaded map wrapper, which can be null. update and paint check for null before using it,
	 * and getLocalPlayer and getOtherPlayer return null while it is null.
	 */
	public static MapLoader level;
	/**
	 * Besides the named cases, the default branches of update, paint and onKey test single bits of
	 * this value, so any new state constant switches on whatever components its bit pattern
	 * happens to contain.
	 */
	public static int state;
	public static int mode = HC_MODE_MAIN_MENU;
	public static int levelIndex = -1;
	public static byte soundFlag = (byte) 0;
	/**
	 * Receives the first three bytes of factors in startGame.
	 */
	public static byte[] difficultyFactors = { 1, 1, 1 };
	/**
	 * Written after the 28 ints of values in the "params" record, so its length fixes the size of
	 * that record.
	 */
	public static byte[] levelStars = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0 };
	public static byte DATA_LENGTH = (byte) levelStars.length;
	/**
	 * Holds 28 saved ints. It stays null until state 150 loads or creates it, and release sets it
	 * back to null, after which saveState does nothing.
	 */
	public static int[] values;
	public static boolean paused = false;
	public static boolean inputDisabled = false;
	public static int remoteSeq;
	public static String storageKey = "";
	public static SmsSender pending = null;
	public static String lastToken = "";
	public static int periodIndex;
	/**
	 * Counts down the startup states 65705 to 65707. Each one starts at 100 and moves on once the
	 * count drops below zero, which takes 101 updates.
	 */
	private static int frameCounter;
	public static Player music;

	public GameState(GameCanvas canvas) {
		super(canvas);

		state = 150;

		if (verifyLicense()) {
			LicenseManager.loadSettings();
		}
	}

	public final void update() {
		CommandQueue.processQueue();

		// Runs when trialMode is set and startOrientation differs from orientation. It drops the drawing
		// caches, waits three seconds, reloads the text for values[10], reattaches the camera to
		// the map and marks the scoreboard and rects for redrawing.
		if (LicenseManager.trialMode && startOrientation != -1
				&& startOrientation != orientation) {
			Draw.bufferImage = null;

			Draw.bufferGraphics = null;

			System.gc();

			try {
				Thread.sleep(3000L);
			} catch (Throwable _ex) {
			}

			Text.loadText(values[10]);

			System.gc();

			if (level != null) {
				Camera.attach(level.map);
				level.map.clipRect.setBounds(0, 0, width, height);
			}

			ScoreBoard.redraw = true;
			CommandQueue.relayoutButtons();

			// Copying orientation into startOrientation makes this block run once, and it runs again only
			// after orientation changes.
			startOrientation = orientation;

			if (Draw.bufferEnabled
					&& (Draw.bufferOrientation != -1 && Draw.bufferOrientation != orientation)) {
				Draw.createBuffer();
				Draw.bufferValid = false;
			}
		}
		try {
			// Under MIDP media, 100, 200 and 300 are the unrealized, realized and prefetched
			// player states, so the music only starts when it is not already playing and
			// values[27] is 1. The caught NullPointerException covers values being null, as it is
			// after release.
			if ((music != null) && (state != -134217693)
					&& ((music.getState() == 100) || (music.getState() == 300)
							|| (music.getState() == 200))) {
				if (values[27] == 1) {
					try {
						if (music.getState() != 400) {
							music.start();
						}
					} catch (MediaException me) {
						me.printStackTrace();
					}
				}
			}
		} catch (NullPointerException npe) {
		}
		switch (state) {
		case -134217684:
			GameMenu.update();

			// A status of 2 adds selectedTab to values[6] when selectedTab is above 1, saves,
			// pauses one second and then leaves for -401866744. A status of 1 leaves without
			// saving.
			if (pending.status == 2) {
				if (MenuItem.selectedTab > 1) {
					values[6] += MenuItem.selectedTab;

					MenuItem.selectedTab = 1;

					saveState();
				}
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				pending = null;
				state = -401866744;
				return;
			}
			if (pending.status == 1) {
				state = -401866744;
				pending = null;
				return;
			}
			break;
		case -134217683:
			if (level != null)
				level.update();
			GameMenu.update();

			// Any status other than 0 drops pending and moves on.
			if (pending.status != 0) {
				pending = null;
				state = -133431266;
				return;
			}
			break;
		case 150:
			LicenseManager.enabled = true;

			storageKey = LicenseManager.getDeviceId();

			if ((storageKey == null) || (storageKey.equals(""))) {
				state = 162;
				return;
			}

			// The saved data is loaded only on the first pass, because values stays non-null
			// afterwards unless release clears it.
			if (values == null) {
				values = new int[28];
				frameStats = new int[48];

				if (SaveData.loadString("trial") != null) {
					if (SaveData.loadString("trial").equalsIgnoreCase("false")) {
						GameMidlet.setTrial(false);
					}
				}
				byte[] store;
				// The record holds 28 ints of 4 bytes each, then the levelStars bytes. The ints
				// fill bytes 0 to 111, so levelStars starts at offset 112. values[1] goes up by one
				// on every load that finds the record.
				if ((store = SaveData.readBytes("params")) != null) {
					int arrayIndex = 0;

					for (int n = 0; n < 28; n++) {
						int i = LicenseManager.bytesToInt(store[arrayIndex],
								store[(arrayIndex + 1)],
								store[(arrayIndex + 2)],
								store[(arrayIndex + 3)]);

						values[n] = i;

						arrayIndex += 4;
					}
					for (int n = 0; n < levelStars.length; n++) {
						levelStars[n] = store[(arrayIndex + n)];
					}
					values[1] += 1;
				} else {
					// With no saved record, defaults are written and saved at once, so later runs
					// take the load branch.
					values[2] = LicenseManager.abs((int) System
							.currentTimeMillis());
					values[5] = -1;
					values[0] = 0;
					values[3] = 2147483647;
					values[1] = 1;
					values[6] = 1;
					values[8] = -1;
					values[10] = -1;
					values[9] = -1;
					values[7] = 0;
					values[11] = -1;
					values[12] = -1;
					values[13] = -1;
					values[14] = -1;

					values[20] = 0;
					values[19] = 1;
					values[21] = 0;
					values[22] = 0;
					values[23] = 0;
					values[24] = 0;

					values[23] = 0;
					values[26] = 0;
					values[27] = 1;

					saveState();
				}

				if ((store = SaveData.readBytes("fpsstatistics")) != null) {
					int arrayIndex = 0;

					for (int n = 0; n < frameStats.length; n++) {
						int i = LicenseManager.bytesToInt(store[arrayIndex],
								store[(arrayIndex + 1)],
								store[(arrayIndex + 2)],
								store[(arrayIndex + 3)]);
						frameStats[n] = i;
						arrayIndex += 4;
					}
				}
				// Slots 11 to 14 are filled from storageKey only while all four are still -1, and
				// are then saved so this runs once.
				if ((values[11] == -1)
						&& (values[12] == -1)
						&& (values[13] == -1)
						&& (values[14] == -1)) {
					values[11] = LicenseManager.parseImei(
							storageKey, 11);
					values[12] = LicenseManager.parseImei(
							storageKey, 12);
					values[13] = LicenseManager.parseImei(
							storageKey, 13);
					values[14] = LicenseManager.parseImei(
							storageKey, 14);

					saveState();
				}

				LicenseManager.selectedIndex = values[8];
			}

			// A non-negative values[9] fixes the graphics detail level.
			if (values[9] >= 0) {
				Screen.autoDetail = false;

				Screen.fixedDetail = values[9];
			}

			setFrameRate(96);

			long now;

			// alternates every two days
			periodIndex = (int) ((now = System.currentTimeMillis()) / 172800000L) % 2;

			state = 153;

			break;
		case 151:
			LicenseManager.enabled = true;

			Draw.release();

			level = null;

			Draw.bufferImage = null;

			Draw.bufferEnabled = false;

			Text.clearText();
			try {
				Thread.sleep(2000L);
			} catch (Exception e) {
			}

			state = 150;

			return;
		case 153:
			LicenseManager.enabled = false;

			// With no language chosen (-1), the game moves to -402653155 without loading any text.
			if (values[10] == -1) {
				state = -402653155;

				return;
			}

			Text.loadText(values[10]);

			state = 154;

			break;
		case 154:
			Draw.loadLogos();
			try {
				// If creating the player fails, the stack trace is printed and music is left as it
				// was. update checks music for null before using it.
				music = Manager.createPlayer(getClass().getResourceAsStream(
						"sound.mid"), "audio/midi");
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (MediaException me) {
				me.printStackTrace();
			}
			state = 65705;
			frameCounter = 100;
			// Low-memory mode loads no logo table, so there are no logos to show.
			if (Draw.logoSprites == null)
				state = 65691;

			LicenseManager.enabled = false;

			return;
		case 158:
			try {
				TextEntry.reset();
				// Modes 0 and 1 build the map and wait in 168 for a key, which onKey handles. Mode
				// 2 builds a map only when values[7] is 0 and the screen is not small.
				switch (mode) {
				case HC_MODE_SINGLEPLAYER:
					level = new MapLoader(levelIndex, HC_MODE_SINGLEPLAYER);

					state = 168;

					break;
				case HC_MODE_MATCHUP:
					level = new MapLoader(levelIndex, HC_MODE_MATCHUP);

					state = 168;

					break;
				case HC_MODE_MAIN_MENU:
					Draw.releaseLogos();

					if ((values[7] == 0)
							&& (!GameCanvas.smallScreen))
						level = new MapLoader(0, HC_MODE_MAIN_MENU);
					else {
						level = null;
					}
					state = -133431266;
					Draw.releaseRadar();
				}
			} catch (Throwable ex) {
				// Running out of memory goes through the low-memory fallback, and any other
				// failure sends the player back to the menu through returnToMenu.
				if ((ex instanceof OutOfMemoryError))
					handleOutOfMemory();
				else {
					returnToMenu();
				}
			}

			System.gc();

			return;
		case 159:
			// centre the view on the opponent's first base
			int cameraX = getOtherPlayer().bases[0].x * GameMap.tileSize
					- (width >> 1);
			int cameraY = getOtherPlayer().bases[0].y * GameMap.tileSize
					- (height >> 1);

			Cursor.setPosition(cameraX + (width >> 1), cameraY
					+ (height >> 1));

			Camera.setPosition(cameraX, cameraY, true, true);

			state = 511576065;

			break;
		case 168:
			return;
		case 65691:
			// values[7] is 1 once handleOutOfMemory has run, so this loading takes the low-memory
			// path.
			if (Draw.loadProgress(values[7]) >= 100) {
				System.gc();

				state = 65692;

				return;
			}
			break;
		case 65692:
			// In low-memory mode the labels are dropped rather than rebuilt.
			if (values[7] == 0) {
				Draw.createBuffer();
			} else {
				Draw.bufferImage = null;
				Draw.bufferEnabled = false;
			}
			GameMenu.engine.initialize();

			System.gc();

			state = 65693;

			setFrameRate(24);

			return;
		case 65705:
			if (--frameCounter < 0) {
				frameCounter = 100;

				state = 65706;

				Draw.logoSprites[Draw.LOGO_STUDIO] = null;

				return;
			}
			break;
		case 65706:
			if (--frameCounter < 0) {
				frameCounter = 100;

				state = 65707;

				Draw.logoSprites[Draw.LOGO_PUBLISHER] = null;

				return;
			}
			break;
		case 65707:
			if (--frameCounter < 0) {
				frameCounter = 100;

				state = 65691;

				Draw.logoSprites[Draw.LOGO_PARTNER] = null;

				return;
			}
			break;
		case 510658562:
		case 511576065:
			// Each direction reacts to two key indices, and the cursor moves on every frame while
			// either key is held.
			if ((keyStates[15]) || (keyStates[4])) {
				Cursor.handleKey(15);
			}
			if ((keyStates[13]) || (keyStates[6])) {
				Cursor.handleKey(13);
			}
			if ((keyStates[12]) || (keyStates[2])) {
				Cursor.handleKey(12);
			}
			if ((keyStates[14]) || (keyStates[8])) {
				Cursor.handleKey(14);
			}
			Cursor.update();
			level.update();

			ScoreBoard.tick();

			if (TextEntry.active) {
				TextEntry.update();
			}

			HttpClient.process();

			return;
		default:
			// bits of the state select which components are updated
			if ((state & 0x10000000) == 268435456) {
				if (level != null)
					level.update();
			}
			if ((state & 0x4000000) == 67108864)
				ScoreBoard.tick();
			if ((state & 0x400000) == 4194304)
				Cursor.update();
			if ((state & 0x80000000) == -2147483648)
				GameMenu.update();
			if (((state & 0x80000) == 524288) && (TextEntry.active))
				TextEntry.update();
			if ((state & 0x800) == 2048)
				HttpClient.process();
			if (state == 402653348)
				MenuScreen.build();
			if (state == 402653349) {
				Battle.init();
			}
			if (state == 402653350)
				MenuScreen2.initLayout();
			break;
		}
	}

	public final void paint(Graphics g) {
		switch (state) {
		// The screen shown when memory runs out twice, set up by handleOutOfMemory.
		case 152:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, width, height);
			g.setColor(200, 0, 0);
			int lineHeight = g.getFont().getHeight();
			int y = 0;
			String[] lines = { "Not enough", "memory :((", "Press any",
					"key to quit..." };

			for (int i = 0; i < lines.length; i++) {
				g.drawString(lines[i], 0, y += lineHeight, 0);
			}
			return;
		case 158:
			Draw.drawNoiseBackground(g);
			Draw.loadRadar();
			Draw.drawRadarScreen(g);
			break;
		// The error screen for state 162, which state 150 sets when no device id can be read.
		case 162:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, width, height);
			g.setColor(200, 0, 0);
			int h = g.getFont().getHeight();
			int textY = 0;
			String[] message = { "Cant get access", "to storage memory",
					"on this device, ", "sorry.", "Press any",
					"key to quit..." };

			for (int i1 = 0; i1 < message.length; i1++) {
				g.drawString(message[i1], 0, textY += h, 0);
			}
			return;
		default:
			// bits of the state select which components are drawn
			if ((state & 0x8000000) == 134217728) {
				if (level != null) {
					level.map.paint(g);
					if (Camera.minimapShown) {
						GameMap.drawMinimap(g);
					}
				} else
					Draw.drawNoiseBackground(g);
			}
			if ((state & 0x10000) == 65536)
				Draw.drawStartupScreen(g);
			if ((state & 0x2000000) == 33554432)
				ScoreBoard.paint(g);
			if ((state & 0x200000) == 2097152)
				Cursor.render(g);
			if ((state & 0x40000000) == 1073741824)
				GameMenu.paint(g);
			if ((state & 0x8000) == 32768) {
				Ui.paint(g);
			}

			if (((state & 0x40000) == 262144) && (TextEntry.active)) {
				TextEntry.paint(g);
			}
			if ((state & 0x1000) == 4096) {
				HttpClient.paint(g);
			}
			if (state == 402653348) {
				MenuScreen.render(g);
			}
			if (state == 402653349) {
				Battle.paint(g);
			}
			if (state == 402653350)
				MenuScreen2.paint(g);
			if ((state == 158) || (state == 168)) {
				Draw.drawNoiseBackground(g);
				Draw.loadRadar();
				Draw.drawRadarScreen(g);
			}
			break;
		}
	}

	public static void onKey(int keyCode) {
		switch (state) {
		case 152:
		case 162:
			// Negative key codes are ignored, and any other key quits the game.
			if (keyCode < 0)
				break;
			GameMenu.exitGame();

			return;
		// State 168 means the level has loaded, and the key press picks the next state according
		// to mode.
		case 168:
			if (keyCode < 0)
				break;
			try {
				TextEntry.reset();
				switch (mode) {
				case HC_MODE_SINGLEPLAYER:
					state = 159;
					Draw.releaseRadar();

					break;
				case HC_MODE_MATCHUP:
					state = 2150;
					Draw.releaseRadar();

					break;
				case HC_MODE_MAIN_MENU:
					Draw.releaseLogos();

					state = -133431266;
					Draw.releaseRadar();
				}
			} catch (Throwable ex) {
				if ((ex instanceof OutOfMemoryError))
					handleOutOfMemory();
				else {
					returnToMenu();
				}
			}

			System.gc();

			return;
		case 65693:
			// trialMode is set before the key code is checked, so it is set even for negative
			// codes, and those codes do not restart.
			LicenseManager.trialMode = true;
			if (keyCode < 0)
				break;
			returnToMenu();
			return;
		case 65699:
			return;
		case 511576065:
			if (TextEntry.active) {
				TextEntry.onKey(keyCode);
			} else {
				Cursor.repeatDelay = 0;
				Cursor.handleKey(keyCode);
			}
			// Key 7 triggers powers[0] and key 9 triggers powers[1]. Key 17 cycles the
			// frame rate 24 to 48 to 96 and back to 24 unless mode is 1. Key 18 leaves play.
			switch (keyCode) {
			case 7:
				GameMap.powers[0].start();
				return;
			case 9:
				GameMap.powers[1].start();
				return;
			case 17:
				if (mode == HC_MODE_MATCHUP) {
					state = 268494951;
					return;
				}
				// cycle through the frame rates
				switch (frameRate) {
				case 24:
					setFrameRate(48);
					break;
				case 48:
					setFrameRate(96);
					break;
				case 96:
					setFrameRate(24);
					break;
				}
				return;
			case 18:
				if (mode == HC_MODE_MATCHUP) {
					state = -134211476;
					return;
				}
				state = -401866744;

				GameMap.overlayVisible = false;
				if (TextEntry.active)
					TextEntry.onKey(keyCode);
				return;
			}
			return;
		default:
			// Only the first matching handler in this chain receives the key, so text entry comes
			// before the cursor, which comes before the menu.
			if (((state & 0x20000) == 131072) && (TextEntry.active))
				TextEntry.onKey(keyCode);
			else if ((state & 0x100000) == 1048576) {
				Cursor.repeatDelay = 0;

				Cursor.handleKey(keyCode);
			} else if ((state & 0x20000000) == 536870912) {
				GameMenu.handleKey(keyCode);
			} else if (state == 402653348) {
				MenuScreen.handleKey(keyCode);
			} else if (state == 402653349) {
				Battle.handleKey(keyCode);
			} else if (state == 402653350) {
				MenuScreen2.handleKey(keyCode);
			} else if ((state & 0x2000) == 8192)
				Ui.handleKey(keyCode);
			break;
		}
	}

	/**
	 * Requires values to be loaded and factors to have at least three bytes. p2 is not
	 * read.
	 */
	public static void startGame(int levelIdx, int p2,
			byte[] factors, byte flag) {
		values[5] = -1;
		levelIndex = levelIdx;
		mode = HC_MODE_SINGLEPLAYER;
		difficultyFactors[0] = factors[0];
		difficultyFactors[1] = factors[1];
		difficultyFactors[2] = factors[2];

		soundFlag = flag;

		state = 158;

		Draw.loadRadar();
	}

	/**
	 * The listed play states report false, and every other state reports true.
	 */
	public final boolean isOutsidePlay() {
		switch (state) {
		case 511576065:
		case 510658562:
		case -32765948:
		case -33552379:
		case -134215677:
			return false;
		}
		return true;
	}

	public final void clearPause() {
		paused = false;
	}

	public final void pause() {
		paused = true;

		// Pausing during single-player play moves the game to -401866744.
		if ((state == 511576065) && (mode == HC_MODE_SINGLEPLAYER))
			state = -401866744;
	}

	/**
	 * Writes 28 × 4 + 19 = 131 bytes to "params". After the int loop arrayIdx is 112, so levelStars
	 * follows directly. frameStats is then written as 48 × 4 = 192 bytes, which requires state 150
	 * to have created it.
	 */
	public static final void saveState() {
		if (values == null) {
			return;
		}

		byte[] buffer = new byte[(values.length << 2) + levelStars.length];

		int arrayIdx = 0;

		for (int n = 0; n < values.length; n++) {
			byte[] bytes = LicenseManager.toBytes4(values[n]);

			arrayIdx = n << 2;
			buffer[(arrayIdx++)] = bytes[0];

			buffer[(arrayIdx++)] = bytes[1];

			buffer[(arrayIdx++)] = bytes[2];
			buffer[(arrayIdx++)] = bytes[3];
		}

		for (int n = 0; n < levelStars.length; n++) {
			buffer[(arrayIdx++)] = levelStars[n];
		}

		SaveData.writeBytes("params", buffer);

		buffer = new byte[frameStats.length << 2];

		for (int n = 0; n < frameStats.length; n++) {
			byte[] bytes = LicenseManager.toBytes4(frameStats[n]);

			arrayIdx = n << 2;
			buffer[(arrayIdx++)] = bytes[0];

			buffer[(arrayIdx++)] = bytes[1];

			buffer[(arrayIdx++)] = bytes[2];
			buffer[arrayIdx] = bytes[3];
		}

		SaveData.writeBytes("fpsstatistics", buffer);
	}

	/**
	 * Clears the shared references, after which saveState returns without writing.
	 */
	public final void release() {
		GameMenu.releaseResources();

		Draw.releaseAll();

		Text.releaseText();

		level = null;
		values = null;

		storageKey = null;

		pending = null;

		lastToken = null;

		System.gc();
	}

	/**
	 * The local player is players[humanSide], and getOtherPlayer takes the other index of the two.
	 */
	public static Faction getLocalPlayer() {
		if (level != null) {
			GameMap map;
			return (map = level.map).players[map.humanSide];
		}
		return null;
	}

	public static Faction getOtherPlayer() {
		if (level != null) {
			GameMap map = level.map;
			return map.players[((map.humanSide == 0) ? 1 : 0)];
		}
		return null;
	}

	/**
	 * The first failure sets values[7] to 1, saves, and reaches state 151, which frees resources
	 * and reruns startup in low-memory mode. A failure after that shows the error screen for state
	 * 152.
	 */
	public static final void handleOutOfMemory() {
		if (values[7] == 1) {
			saveState();

			state = 152;
		} else {
			values[7] = 1;

			saveState();

			state = 151;
		}
	}

	/**
	 * Mode 2 makes state 158 build the menu view.
	 */
	public static final void returnToMenu() {
		mode = HC_MODE_MAIN_MENU;
		state = 158;
	}

	/**
	 * Level 0 is always unlocked. Any other level reads bit levelIdx - 1 of values[0], so level 3 tests mask
	 * 4.
	 */
	public static final boolean isLevelUnlocked(int levelIdx) {
		if (levelIdx == 0) {
			return true;
		}
		int mask = 1 << levelIdx - 1;

		return (values[0] & mask) == mask;
	}

	/**
	 * The bytes are signed, so the sum can be negative.
	 */
	public static int totalStars() {
		int sum = 0;

		for (int i = 0; i < levelStars.length; i++) {
			sum += levelStars[i];
		}
		return sum;
	}

	/**
	 * Reads the application property named by nameParts. The result is true only when the
	 * character codes of that property's last six characters add up to 607 and a second property
	 * is absent.
	 */
	private static final boolean verifyLicense() {
		boolean result = true;
		try {
			// character codes of the application property name
			int[] nameParts = { 77, 73, 68, 108, 101, 116, 45, 49 };

			String key = "";
			for (int i = 0; i < nameParts.length; i++) {
				key = key + (char) nameParts[i];
			}
			key = GameMidlet.inst.getAppProperty(key);

			if (key != null) {
				key = key.substring(key.length() - 6, key.length());

				int sum = 0;
				for (int i = 0; i < key.length(); i++) {
					int s = key.charAt(i);
					sum += s;
				}
				result = sum == 607;

				// The second property name differs from the first only by one more in its last
				// character code. If that property exists, the result is false.
				nameParts[7] += 1;
				key = "";
				for (int i = 0; i < nameParts.length; i++) {
					key = key + (char) nameParts[i];
				}
				key = GameMidlet.inst.getAppProperty(key);

				if (key != null) {
					result = false;
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Slots 15 to 18 are always overwritten, but only 15 and 16 are compared with 11 and 12. The
	 * key is stored and the state saved only when both match.
	 */
	public static final boolean validateKey(String key) {
		values[15] = LicenseManager.parseKey(key, 15);
		values[16] = LicenseManager.parseKey(key, 16);
		values[17] = LicenseManager.parseKey(key, 17);
		values[18] = LicenseManager.parseKey(key, 18);

		if ((values[15] == values[11])
				&& (values[16] == values[12])) {
			SaveData.storeString("localKey", key);

			saveState();

			return true;
		}
		return false;
	}
}
