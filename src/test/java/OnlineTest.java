import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import org.junit.Test;

/**
 * The game in this JVM and a scripted second player meet on the game server stand-in
 * (maps from the map host stand-in): login, account and statistics, pairing, chat, a move of the
 * other player's, and the result when the other player leaves. A name online now is
 * refused, the leaver's defeat counts and the statistics give the place by wins.
 */
public class OnlineTest {
	@Test
	public void twoPlayersArePairedTradeChatAndAMoveAndOneWins() throws Exception {
		// a phone names its locale; MicroEmulator does not under the system class loader
		System.setProperty("microedition.locale", "en");
		Thread host = new Thread() {
			public void run() {
				try {
					server.GameServer.main(new String[0]);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		};
		host.setDaemon(true);
		host.start();
		maphost.MapHost.main(new String[] { "27080", "stubs/maps" });

		toOnlineMenu("tester1");
		Phone.choose(7);
		Phone.awaitState(-134211508, 10000);
		assertEquals(Text.format(Text.get(108), "1", "1000", "0"), HttpClient.accountText);
		Phone.choose(95);
		Phone.awaitState(-134211475, 5000);
		assertEquals("tester1", HttpClient.profileName);
		assertEquals(1, HttpClient.place); // the place
		Phone.choose(48);
		Phone.awaitState(-134211508, 10000);

		assertEquals(1, new Peer().login("tester1"));
		Peer peer = new Peer();
		assertEquals(0, peer.login("peer22"));
		peer.send(10, new byte[0]);
		peer.await(27);
		peer.send(42, new byte[0]);
		Phone.choose(32);
		assertEquals(1, peer.await(24)[0]);
		Phone.awaitState(168, 10000);
		assertEquals(1, GameState.mode);
		Phone.fire();
		Phone.awaitState(59496, 5000);

		Phone.fire();
		Phone.typeInForm("hello", Text.get(91)); // a chat line (kind 8)
		assertEquals("hello", text(peer.await(63), 4));

		Phone.press(Phone.LEFT_SOFT);
		peer.send(8, new byte[0]);
		Phone.awaitState(511576065, 10000);
		peer.send(90, ints(new int[] { 10, 5, 9, 1, 0, 0, 0, 0, 0, 0, 0, 0 }));
		Phone.await("the other player's tower", new Phone.Condition() {
			public boolean holds() {
				return GameMap.unitAt(5, 9) >= 0;
			}
		}, 5000);
		assertSame(GameState.getOtherPlayer(), GameMap.units[GameMap.unitAt(5, 9)].owner);

		peer.send(40, new byte[0]); // the other player leaves the match
		Phone.awaitState(-402651129, 5000);
		assertEquals(GameState.level.map.humanSide, GameState.level.map.winner);
		peer.send(6, new byte[0]);
		byte[] stats = peer.await(26);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(stats, stats.length - 12, 12));
		assertEquals(0, in.readInt()); // wins
		assertEquals(1, in.readInt()); // losses
		assertEquals(2, in.readInt()); // place, behind tester1's win
	}

	/** From the start: the online name typed in the options, then play, online. */
	static void toOnlineMenu(final String name) {
		Phone.toMainMenu();
		Phone.choose(47);
		Phone.choose(89);
		Phone.typeInForm(name, Text.get(91)); // the online name (InputDialog kind 7)
		Phone.await("the online name", new Phone.Condition() {
			public boolean holds() {
				return HttpClient.userName.equals(name);
			}
		}, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.choose(1);
	}

	/** A second player: the client's packets by hand, acking every numbered server packet. */
	static final class Peer {
		final DatagramSocket socket = new DatagramSocket();
		int seq, lastSeen = -1;

		Peer() throws IOException {
			socket.connect(new InetSocketAddress("localhost", 27030));
			socket.setSoTimeout(100);
		}

		/** Logs in and returns the answer's result (0 accepted, 1 refused). */
		int login(String name) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.writeInt(1);
			writeString(o, "1.0.0;peer");
			for (int i = 0; i < 7; i++)
				o.writeInt(0); // six numbers, then an empty device model
			writeString(o, name);
			o.writeInt(0);
			o.writeInt(1);
			o.writeInt(0);
			raw(4, -1, b.toByteArray());
			return intAt(await(22));
		}

		void send(int type, byte[] payload) throws IOException {
			raw(type, seq++, payload);
		}

		void raw(int type, int n, byte[] payload) throws IOException {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.writeShort(0);
			o.writeInt(0);
			o.writeByte(type);
			o.writeInt(n);
			o.writeInt(0);
			o.write(payload);
			socket.send(new DatagramPacket(b.toByteArray(), b.size()));
		}

		/** Waits for the server's packet cmd and returns its payload. */
		byte[] await(int cmd) throws IOException {
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end) {
				DatagramPacket p = new DatagramPacket(new byte[512], 512);
				try {
					socket.receive(p);
				} catch (SocketTimeoutException e) {
					continue;
				}
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.getData(), 0, p.getLength()));
				int c = in.readByte();
				int n = in.readInt();
				in.readInt();
				if (c == 3 || n < 0)
					continue;
				raw(3, n, new byte[0]);
				if (n <= lastSeen)
					continue;
				lastSeen = n;
				if (c == cmd) {
					byte[] payload = new byte[in.available()];
					in.readFully(payload);
					return payload;
				}
			}
			throw new AssertionError("no packet " + cmd);
		}

		static int intAt(byte[] payload) {
			return payload[0] << 24 | (payload[1] & 0xFF) << 16 | (payload[2] & 0xFF) << 8 | (payload[3] & 0xFF);
		}
	}

	static void writeString(DataOutputStream o, String s) throws IOException {
		o.writeInt(s.length() * 2);
		o.writeChars(s);
	}

	static String text(byte[] payload, int at) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload, at, payload.length - at));
		StringBuffer s = new StringBuffer();
		for (int n = in.readInt(); n > 0; n -= 2)
			s.append(in.readChar());
		return s.toString();
	}

	static byte[] ints(int[] v) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		for (int i = 0; i < v.length; i++)
			o.writeInt(v[i]);
		return b.toByteArray();
	}
}
