/*
 * Stand-in for the online game server (the real one is not part of this project). A small UDP
 * server on localhost:27030 that speaks the client's protocol (HttpClient, UdpConnection,
 * ReceiveThread) well enough for two players to log in, be paired, chat, play a match and see
 * its result. Start it before the game:
 *
 *   java -cp <classes> server.GameServer [port]
 *
 * Client packets: [playerId:2][slot:4][type:1][seq:4][owner:4][payload], or the single byte [5]
 * (disconnect). Server packets: [cmd:1][seq:4][0:4][payload]. Every client packet with seq >= 0
 * is acked with [3][seq][0] and handled once; server packets are numbered 0,1,2,... per client
 * and resent until the client acks them. Strings are [int byteLength][UTF-16BE chars].
 *
 * Client -> server: 4 login -> 22 (result 1, refused, for a name that is online now); 10 lobby ->
 * 27 (account); 6 -> 26 (statistics: wins, losses and the place by wins); 42 find an
 * opponent -> 24 to both once two are waiting; 8 ready (both ready -> 80 and 82 start the match)
 * or, in a match, surrender -> 81; 41 chat -> 63 to the opponent; 90-93 unit placed / upgraded ->
 * the same to the opponent; 83 board at a round's end -> 82 to both once both sent theirs, or 81
 * when a side has no lives left; 40 cancel; [5] disconnect -> 84 (+ 81 in a running match) to
 * the opponent and 94 to the leaver; leaving a running match counts as the leaver's defeat. The
 * board is 11 ints: the round, then side 0 / side 1 pairs of score, gold, lives, throughCount and
 * destroyedCount; 81 is [winner side][loser side][board].
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameServer {
	// start values of a side, as the client's Faction constructor sets them
	// (gold = GameConfig.startMoney, lives = GameConfig.startLives)
	static final int START_GOLD = 700;
	static final int START_LIVES = 20;
	// online maps map0m.tmx .. map2m.tmx on the map host; the seed of packet 24 picks one
	static final int MAPS = 3;

	static class Client {
		SocketAddress addr;
		short id;
		String name;
		boolean waiting, ready;
		int lastSeq = -1;     // last handled client seq
		int nextSeq = 0;      // next server seq
		ArrayList<byte[]> out = new ArrayList<byte[]>(); // sent, not yet acked
		long lastHeard = System.currentTimeMillis();
		Match match;
		int side;
	}

	static class Match {
		Client[] players = new Client[2];
		boolean started;
		int[][] boards = new int[2][];
		int[] last;
	}

	static DatagramSocket socket;
	static Map<SocketAddress, Client> clients = new LinkedHashMap<SocketAddress, Client>();
	static Map<String, int[]> stats = new HashMap<String, int[]>(); // name -> games, wins, losses
	static ArrayList<SocketAddress> byes = new ArrayList<SocketAddress>(); // left: answered again
	static short nextId = 1;
	static int nextMap = 0;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27030;
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("localhost"), port));
		socket.setSoTimeout(100);
		log("game server stand-in listening on " + socket.getLocalSocketAddress());
		byte[] buf = new byte[2048];
		long lastResend = 0;
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(p);
				byte[] data = new byte[p.getLength()];
				System.arraycopy(p.getData(), p.getOffset(), data, 0, data.length);
				receive(p.getSocketAddress(), data);
			} catch (SocketTimeoutException e) {
			} catch (Exception e) {
				log("bad packet: " + e);
			}
			long now = System.currentTimeMillis();
			if (now - lastResend >= 500) {
				lastResend = now;
				resend(now);
			}
		}
	}

	static void receive(SocketAddress from, byte[] d) throws IOException {
		if (d.length == 1 && d[0] == 5) {
			Client c = clients.remove(from);
			log("disconnect " + (c != null ? c.name : from.toString()));
			if (c != null) {
				leave(c);
			}
			// the leaver's receive() waits for one datagram: 94 is read and ignored by the client
			sendRaw(from, packet(94, -1, ints(new int[] { 0 })));
			byes.add(from);
			return;
		}
		if (d.length < 15) {
			return;
		}
		int type = d[6];
		int seq = readInt(d, 7);
		byte[] payload = new byte[d.length - 15];
		System.arraycopy(d, 15, payload, 0, payload.length);
		Client c = clients.get(from);
		if (c != null) {
			c.lastHeard = System.currentTimeMillis();
		}
		if (type == 3) {
			if (c != null) {
				for (Iterator<byte[]> it = c.out.iterator(); it.hasNext();) {
					if (readInt(it.next(), 1) <= seq) {
						it.remove();
					}
				}
			}
			return;
		}
		if (type == 4) {
			login(from, c, payload);
			return;
		}
		if (seq < 0) {
			return;
		}
		sendRaw(from, packet(3, seq, new byte[0]));
		if (c == null || seq <= c.lastSeq) {
			return;
		}
		c.lastSeq = seq;
		handle(c, type, payload);
	}

	static void login(SocketAddress from, Client c, byte[] payload) throws IOException {
		if (c != null) {
			return; // repeated handshake: the reply 22 is already being resent
		}
		String name = parseName(payload);
		for (Iterator<Client> it = clients.values().iterator(); it.hasNext();) {
			if (it.next().name.equals(name)) {
				log("login " + name + " from " + from + " -> 22/1: the name is online");
				sendRaw(from, packet(22, 0, ints(new int[] { 1 })));
				return;
			}
		}
		c = new Client();
		c.addr = from;
		c.id = nextId++;
		c.name = name;
		clients.put(from, c);
		log("login " + c.name + " from " + from + " -> 22/0");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeInt(0);
		o.writeShort(c.id);
		o.writeInt(c.id);
		send(c, 22, b.toByteArray());
	}

	static void handle(Client c, int type, byte[] payload) throws IOException {
		Match m = c.match;
		Client peer = m == null ? null : m.players[1 - c.side];
		switch (type) {
		case 10: // lobby: the account reply 27
			leave(c);
			c.waiting = false;
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.writeInt(c.id);
			o.writeInt(stat(c.name)[0]);
			o.writeInt(1000 + 10 * stat(c.name)[1]);
			writeString(o, "Players online: " + clients.size());
			send(c, 27, b.toByteArray());
			break;
		case 42: // find an opponent
			c.waiting = true;
			pair();
			break;
		case 6: // statistics: reply 26
			sendStats(c);
			break;
		case 40: // cancel
			leave(c);
			c.waiting = false;
			break;
		case 41: // chat line -> 63 [senderId][string] to the opponent
			log("chat " + c.name + ": " + readString(payload));
			if (peer != null) {
				send(peer, 63, concat(ints(new int[] { c.id }), payload));
			}
			break;
		case 8: // before the match: ready; during it: surrender
			if (m == null) {
				break;
			}
			if (m.started) {
				log("surrender " + c.name);
				finish(m, 1 - c.side);
				break;
			}
			c.ready = true;
			if (peer != null && peer.ready) {
				m.started = true;
				int[] board = new int[] { 0, 0, 0, START_GOLD, START_GOLD, START_LIVES, START_LIVES, 0, 0, 0, 0 };
				m.last = board;
				log("match starts: " + m.players[0].name + " vs " + m.players[1].name);
				for (int i = 0; i < 2; i++) {
					send(m.players[i], 80, ints(board));
					send(m.players[i], 82, ints(board));
				}
			}
			break;
		case 83: // board state at the end of a round
			if (m == null || !m.started) {
				break;
			}
			m.boards[c.side] = readInts(payload, 11);
			if (peer != null && m.boards[peer.side] == null) {
				break;
			}
			int[] merged = new int[11];
			for (int k = 0; k < 11; k++) {
				// odd indexes are side 0's values, even ones side 1's; each side reports its own
				int[] own = m.boards[k == 0 || k % 2 == 1 ? 0 : 1];
				merged[k] = (own != null ? own : m.boards[c.side])[k];
			}
			m.boards = new int[2][];
			m.last = merged;
			if (merged[5] <= 0 || merged[6] <= 0) {
				finish(m, merged[5] > 0 ? 0 : 1, merged);
			} else {
				for (int i = 0; i < 2; i++) {
					if (m.players[i] != null) {
						send(m.players[i], 82, ints(merged));
					}
				}
			}
			break;
		case 90: // unit placed (or removed with type -1)
		case 91: // upgrades of a unit
		case 92:
		case 93:
			if (peer != null) {
				send(peer, type, payload);
			}
			break;
		default: // 2 keep-alive: ack only
			break;
		}
	}

	static void sendStats(Client c) throws IOException {
		int[] s = stat(c.name);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		writeString(o, c.name);
		o.writeInt(0);
		writeString(o, "-");
		o.writeInt(s[1]);
		o.writeInt(s[2]);
		int place = 1; // 1 + the names seen with more wins
		for (Iterator<int[]> it = stats.values().iterator(); it.hasNext();) {
			if (it.next()[1] > s[1]) {
				place++;
			}
		}
		o.writeInt(place);
		send(c, 26, b.toByteArray());
	}

	// pairs the first two waiting players: 24 to each (side, seed = map number, both names)
	static void pair() throws IOException {
		Client[] two = new Client[2];
		int n = 0;
		for (Iterator<Client> it = clients.values().iterator(); it.hasNext() && n < 2;) {
			Client c = it.next();
			if (c.waiting && c.match == null) {
				two[n++] = c;
			}
		}
		if (n < 2) {
			return;
		}
		Match m = new Match();
		int seed = nextMap++ % MAPS;
		for (int i = 0; i < 2; i++) {
			m.players[i] = two[i];
			two[i].match = m;
			two[i].side = i;
			two[i].waiting = false;
			two[i].ready = false;
		}
		log("pair " + two[0].name + " vs " + two[1].name + " on map" + seed + "m.tmx");
		for (int i = 0; i < 2; i++) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(b);
			o.writeByte(i);
			o.writeInt(seed);
			o.writeByte(0);
			for (int j = 0; j < 2; j++) {
				writeString(o, two[j].name);
				o.writeInt(0);
				o.writeInt(0);
				o.writeInt(1000 + 10 * stat(two[j].name)[1]);
			}
			send(two[i], 24, b.toByteArray());
		}
	}

	// a player leaves its match: 84 to the other one, who wins a match already under way
	static void leave(Client c) throws IOException {
		Match m = c.match;
		if (m == null) {
			return;
		}
		Client peer = m.players[1 - c.side];
		m.players[c.side] = null;
		c.match = null;
		c.ready = false;
		if (peer != null) {
			send(peer, 84, ints(new int[] { 0 }));
			if (m.started) {
				int[] s = stat(c.name); // the leaver's defeat: finish skips its emptied slot
				s[0]++;
				s[2]++;
				finish(m, peer.side);
			}
			peer.match = null;
			peer.ready = false;
		}
	}

	static void finish(Match m, int winner) throws IOException {
		finish(m, winner, m.last);
	}

	// 81 [winner side][loser side][board] to both; the client sets map.winner to the first int
	static void finish(Match m, int winner, int[] board) throws IOException {
		log("result: side " + winner + " wins");
		for (int i = 0; i < 2; i++) {
			Client c = m.players[i];
			if (c == null) {
				continue;
			}
			int[] s = stat(c.name);
			s[0]++;
			s[i == winner ? 1 : 2]++;
			send(c, 81, concat(ints(new int[] { winner, 1 - winner }), ints(board)));
			c.match = null;
			c.ready = false;
		}
	}

	static void resend(long now) throws IOException {
		for (Iterator<Client> it = clients.values().iterator(); it.hasNext();) {
			Client c = it.next();
			if (now - c.lastHeard > 120000) {
				log("timeout " + c.name);
				it.remove();
				leave(c);
				continue;
			}
			for (int i = 0; i < c.out.size(); i++) {
				sendRaw(c.addr, c.out.get(i));
			}
		}
		for (int i = 0; i < byes.size(); i++) {
			sendRaw(byes.get(i), packet(94, -1, ints(new int[] { 0 })));
		}
		byes.clear();
	}

	static void send(Client c, int cmd, byte[] payload) throws IOException {
		int seq = c.nextSeq++;
		byte[] p = packet(cmd, seq, payload);
		c.out.add(p);
		sendRaw(c.addr, p);
	}

	static void sendRaw(SocketAddress to, byte[] p) throws IOException {
		socket.send(new DatagramPacket(p, p.length, to));
	}

	static byte[] packet(int cmd, int seq, byte[] payload) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeByte(cmd);
		o.writeInt(seq);
		o.writeInt(0);
		o.write(payload);
		return b.toByteArray();
	}

	// the user name from the login payload, after the device model string (length 0 when the
	// phone names no model)
	static String parseName(byte[] payload) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
			in.readInt();
			readString(in);
			for (int i = 0; i < 6; i++) {
				in.readInt();
			}
			in.skipBytes(in.readInt());
			String name = readString(in);
			int keyLength = in.readInt();
			in.skipBytes(keyLength);
			in.readInt();
			in.readInt();
			if (in.available() == 0) {
				return name.length() > 40 ? name.substring(0, 40) : name;
			}
		} catch (IOException e) {
		}
		return "player";
	}

	static String readString(DataInputStream in) throws IOException {
		int n = in.readInt();
		if (n <= 0 || n % 2 != 0 || n > in.available()) {
			throw new IOException("bad string");
		}
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < n; i += 2) {
			s.append(in.readChar());
		}
		return s.toString();
	}

	static String readString(byte[] payload) {
		try {
			return readString(new DataInputStream(new ByteArrayInputStream(payload)));
		} catch (IOException e) {
			return "";
		}
	}

	static void writeString(DataOutputStream o, String s) throws IOException {
		o.writeInt(s.length() * 2);
		o.writeChars(s);
	}

	static int[] stat(String name) {
		int[] s = stats.get(name);
		if (s == null) {
			s = new int[3];
			stats.put(name, s);
		}
		return s;
	}

	static int readInt(byte[] d, int pos) {
		return ((d[pos] & 0xFF) << 24) | ((d[pos + 1] & 0xFF) << 16) | ((d[pos + 2] & 0xFF) << 8) | (d[pos + 3] & 0xFF);
	}

	static int[] readInts(byte[] d, int n) {
		int[] r = new int[n];
		for (int i = 0; i < n && i * 4 + 3 < d.length; i++) {
			r[i] = readInt(d, i * 4);
		}
		return r;
	}

	static byte[] ints(int[] v) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		for (int i = 0; i < v.length; i++) {
			o.writeInt(v[i]);
		}
		return b.toByteArray();
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static void log(String s) {
		System.out.println("[game server] " + s);
	}
}
