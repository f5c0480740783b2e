import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * A login the server refuses and a server that goes silent both end on the error
 * screen, and the player can connect again after the first. The server is scripted here.
 * A phone that names neither its locale nor its model still sends its login.
 */
public class OnlineErrorTest {
	@Test
	public void aRefusedLoginAndALostServerShowTheErrorScreen() throws Exception {
		DatagramSocket server = new DatagramSocket(new InetSocketAddress("localhost", 27030));
		server.setSoTimeout(10000);
		OnlineTest.toOnlineMenu("tester1");
		// a phone that names no model (and, as MicroEmulator here, no locale)
		System.setProperty("microedition.platform", "j2me");

		Phone.choose(7);
		DatagramPacket login = receive(server, 4);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(login.getData(), 19, login.getLength() - 19));
		in.skipBytes(in.readInt() + 12);
		assertEquals(0, in.readInt()); // the language: not Russian
		in.skipBytes(8);
		assertEquals(0, in.readInt()); // an empty model, then the name
		assertEquals("tester1", OnlineTest.text(login.getData(), login.getLength() - in.available()));
		reply(server, login, 22, 0, new byte[] { 0, 0, 0, 1 }); // refused
		Phone.awaitState(-402646920, 5000);
		reply(server, receive(server, 5), 94, -1, new byte[4]); // answers the client's goodbye
		Phone.await("the connection to close", new Phone.Condition() {
			public boolean holds() {
				return HttpClient.connection == null;
			}
		}, 5000);
		Phone.press(Phone.RIGHT_SOFT);

		Phone.choose(7);
		reply(server, receive(server, 4), 22, 0, new byte[10]); // accepted
		Phone.awaitState(-134211506, 5000);
		server.close(); // and the server is gone
		Phone.awaitState(-402646920, 40000);
	}

	/** Waits for a client packet of this type (5: the one-byte goodbye). */
	private static DatagramPacket receive(DatagramSocket server, int type) throws Exception {
		while (true) {
			DatagramPacket p = new DatagramPacket(new byte[512], 512);
			server.receive(p);
			if ((type == 5) ? (p.getLength() == 1 && p.getData()[0] == 5) : (p.getLength() >= 15 && p.getData()[6] == type))
				return p;
		}
	}

	private static void reply(DatagramSocket server, DatagramPacket to, int cmd, int seq, byte[] payload) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		o.writeByte(cmd);
		o.writeInt(seq);
		o.writeInt(0);
		o.write(payload);
		server.send(new DatagramPacket(b.toByteArray(), b.size(), to.getSocketAddress()));
	}
}
