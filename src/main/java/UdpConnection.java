import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.UDPDatagramConnection;

/**
 * Wraps a UDP datagram connection for a network session. A ReceiveThread started in the
 * constructor handles incoming data. Outgoing packets are queued with a 15-byte header (player id,
 * slot, type, sequence, owner id), and the code reads the type back at byte 6 and the sequence at
 * bytes 7-10. tick must be called regularly: it sends only the head of the queue and never removes
 * it, adds a keep-alive when idle, and raises a timeout error. The static accessors give the
 * receiver access to the queue, lastSeq, ackSeq and lastReceived.
 */
public final class UdpConnection {
	private Datagram datagram = null;
	private UDPDatagramConnection connection = null;
	private Vector queue = null;
	private ReceiveThread receiver = null;
	private ByteArrayOutputStream buffer = null;
	public static int totalBytes = 0;
	/**
	 * -1 means nothing has been received or sent yet; the timeout checks in tick are skipped until
	 * the value is set.
	 */
	private long lastReceived = -1L, lastSent = -1L;
	private int sendCount = 0, lastSeq = -1, ackSeq = -1;
	private boolean dirty = false;

	/**
	 * mtu is the datagram size used when the connection reports no positive nominal length.
	 */
	public int status = -2, mtu = 512;
	private int slot = 0, playerId = 0;
	private boolean ready = false, closed = false;

	public UdpConnection(String host, int port) throws Exception
	{
		String url = "datagram://" + host + ":" + port;
		ready = false;
		closed = false;

		// Failures while opening clear isOk instead of throwing here; the check at the end then
		// closes and throws.
		byte isOk = 1;
		try {
			connection = (UDPDatagramConnection) Connector.open(url);
		} catch (IllegalArgumentException localIllegalArgumentException) {
			isOk = 0;
		} catch (ConnectionNotFoundException localConnectionNotFoundException) {
			HttpClient.setErrorMessage("Connection not found.");
			isOk = 0;
		} catch (IOException localIOException) {
			isOk = 0;
		} catch (SecurityException localSecurityException) {
			isOk = 0;
		}
		int datagramSize = mtu;
		if (connection != null) {
			datagramSize = connection.getNominalLength();
		}
		if (datagramSize <= 0) {
			datagramSize = mtu;
		}
		try {
			this.datagram = connection.newDatagram(datagramSize);
		} catch (IOException localIOException){
			isOk = 0;
		} catch (IllegalArgumentException localIllegalArgumentException1){
			isOk = 0; 
		}

		try {
			this.buffer = new ByteArrayOutputStream();
		} catch (Throwable t) { isOk = 0; }

		queue = new Vector();

		// The receiver starts before the final check, so a failed construction relies on close()
		// to stop it.
		if (receiver == null) {
			receiver = new ReceiveThread(this);
			receiver.setRunning(receiver, true);
			receiver.start();
		}
		if ((isOk == 0) || (connection == null) || (datagram == null) || (queue == null) || (receiver == null)) {
			close();
			throw new Exception("Failed to create connection");
		}
	}

	public final void close() {
		// A second call returns at once.
		if (closed)
			return;
		try {
			if (buffer != null) {
				buffer.reset();
				// A single byte of 5 is sent without the header before shutdown begins.
				buffer.write(5);
				sendRaw(buffer.toByteArray());
			}
		} catch (Throwable localThrowable){
		}
		this.closed = true;

		this.ready = false;
		if (receiver != null) {
			receiver.setRunning(receiver, false);
			receiver.cancelDelivery(receiver, false);

			if (receiver.isInReceive(receiver)) {
				// wake the blocked receiver by sending a datagram to our own port
				UDPDatagramConnection localUDPDatagramConnection;
				Datagram localDatagram;
				String wakeUrl;
				try {
					wakeUrl = "datagram://localhost:" + connection.getLocalPort();
					localUDPDatagramConnection = (UDPDatagramConnection) Connector.open(wakeUrl);
					localDatagram = localUDPDatagramConnection.newDatagram(10);
					localDatagram.reset();
					localDatagram.write(255);
					localUDPDatagramConnection.send(localDatagram);
					localUDPDatagramConnection.close();
				} catch (Exception localException) {
					// without the wake-up, closing the connection ends the blocked receive
					try {
						connection.close();
					} catch (IOException localIOException) {
					}
				}
			}
			// Polls every 100 ms until the receiver reports finished, so close blocks its caller
			// until that thread ends.
			while (!receiver.finished) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException localInterruptedException) {
				}
			}
			receiver = null;
		}
		if (buffer != null) {
			try {
				buffer.close();
			} catch (IOException localIOException) {
			}
			buffer = null;
		}
		if (datagram != null) {
			datagram.reset();
			datagram = null;
		}
		if (queue != null) {
			queue.removeAllElements();
			queue = null;
		}
		try {
			connection.close();
			connection = null;
		} catch (IOException localIOException) {
		}
		System.gc();
	}

	/**
	 * Exceptions are swallowed. lastSent and the static totalBytes (shared by all instances) are
	 * still updated when connection is null, but not after an exception.
	 */
	private void sendRaw(byte[] data) {
		try {
			if (datagram != null && data != null)
				datagram.setData(data, 0, data.length);
			if (connection != null)
				connection.send(datagram);
			this.lastSent = System.currentTimeMillis();
			if (datagram != null) {
				totalBytes += datagram.getLength();
			}
		} catch (Exception e) {
		}
	}

	public final void send(byte[] data) {
		sendRaw(data);
	}

	/**
	 * Queues a packet for sending.
	 * 
	 * @param data - packet data
	 * @param type - packet type
	 * @returns false if a packet of type 91-93 of the same type is already last in the queue, or on failure
	 */
	public final boolean queuePacket(byte[] data, byte type) {
		// On an empty queue, lastElement throws and the catch turns that into a break, so the
		// packet is still queued.
		switch(type) {
		case 91:
		case 92:
		case 93:
			try {
				byte[] last = (byte[]) queue.lastElement();
				if(last != null && last.length >= 15)
					if(last[6] == type)
						return false;
			} catch(Exception ex) {
				break;
			}
		}
		// Each queued packet takes the current sendCount as its sequence, and dirty makes the next
		// tick send without waiting.
		try {
			int ownerId = 0;
			if (GameState.level != null) {
				// The owner id is 0 when no level is loaded.
				ownerId = GameState.getLocalPlayer().id;
			}
			buffer.reset();
			buffer.write(LicenseManager.toBytes2(playerId));
			buffer.write(LicenseManager.toBytes4(slot));
			buffer.write(type);
			buffer.write(LicenseManager.toBytes4(sendCount));
			buffer.write(LicenseManager.toBytes4(ownerId));
			buffer.write(data);
			// toByteArray returns a copy, so reusing buffer for the next packet does not change
			// packets already queued.
			queue.addElement(buffer.toByteArray());
			dirty = true;
			sendCount++;
		} catch (Throwable ex) {
			return false;
		}
		return true;
	}

	/**
	 * Queues a packet without payload.
	 * 
	 * @param type - packet type
	 */
	public final boolean queueCommand(byte type) {
		try {
			int ownerId = 0;
			if (GameState.level != null) {
				ownerId = GameState.getLocalPlayer().id;
			}
			// Unlike queuePacket, a null buffer or queue is tolerated here; with a null queue,
			// sendCount still advances.
			if (buffer != null) {
				buffer.reset();
				buffer.write(LicenseManager.toBytes2(playerId));
				buffer.write(LicenseManager.toBytes4(slot));
				buffer.write(type);
				buffer.write(LicenseManager.toBytes4(sendCount));
				buffer.write(LicenseManager.toBytes4(ownerId));
				if(queue != null)
					queue.addElement(buffer.toByteArray());
				dirty = true;
				sendCount++;
			}

		} catch (Throwable ex) {
			return false;
		}
		return true;
	}

	/**
	 * Acks a received packet: sends a packet of type 3 right away, without queueing it.
	 * 
	 * @param seq - the received sequence number, written in place of the sequence number
	 */
	public final void sendAck(int seq) {
		try {
			int ownerId = 0;
			if (GameState.level != null) {
				ownerId = GameState.getLocalPlayer().id;
			}
			if (buffer != null) {
				buffer.reset();
				buffer.write(LicenseManager.toBytes2(playerId));
				buffer.write(LicenseManager.toBytes4(slot));
				buffer.write(3);
				// The ack does not advance sendCount and is sent without queuing, so it is never
				// resent by tick.
				buffer.write(LicenseManager.toBytes4(seq));
				buffer.write(LicenseManager.toBytes4(ownerId));
				sendRaw(buffer.toByteArray());
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	public final void tick() {
		if (closed)
			return;
		long now = System.currentTimeMillis();
		// Sends when something was queued since the last tick or when 800 ms have passed since any
		// send, so the head packet is repeated about every 800 ms until something removes it from
		// the queue.
		if ((dirty) || (now - lastSent >= 800L)) {
			dirty = false;
			if (queue != null) {
				if(!queue.isEmpty()) {
					try {
						byte[] out = (byte[]) queue.elementAt(0);
						sendRaw(out);
						byte[] t = (out != null && out.length >= 15) ? out : null;
						// lastSeq is the sequence of the packet just sent, or -1 if it is shorter
						// than 15 bytes.
						lastSeq = (t != null) ? LicenseManager.bytesToInt(t[7], t[8], t[9], t[10]) : -1;
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}
		// After 7 s with nothing sent, a ready connection with an empty queue queues a type 2
		// command.
		if ((now - lastSent > 7000L) && (lastSent != -1L) && (ready) && (queue != null)) {
			if(queue.isEmpty())
				queueCommand((byte)2);
		}
		// 25 s without a received packet sets error code 139, unless GameState.state equals this
		// constant.
		if ((now - lastReceived > 25000L) && (lastReceived != -1L) && (GameState.state != -402646920))
			HttpClient.setErrorCode(139);
	}

	public final void setPlayerId(int id) {
		this.playerId = id;
	}

	public final void setSlot(int slot) {
		this.slot = slot;
	}

	public final void setReady(boolean ready) {
		this.ready = ready;
	}

	static UDPDatagramConnection getConnection(UdpConnection udp) {
		return udp.connection;
	}

	static long setLastReceived(UdpConnection udp, long time) {
		udp.lastReceived = time;
		return time;
	}

	/**
	 * Incoming packets carry the sequence in bytes 1-4 and need at least 9 bytes; anything shorter
	 * gives -1.
	 */
	static int parseSequence(UdpConnection udp, byte[] data) {
		if (data != null && data.length >= 9) {
			return LicenseManager.bytesToInt(data[1], data[2], data[3], data[4]);
		}
		return -1;
	}

	static int getLastSeq(UdpConnection udp) {
		return udp.lastSeq;
	}

	static Vector getQueue(UdpConnection udp) {
		return udp.queue;
	}

	/**
	 * value is ignored; lastSeq is always set to -1.
	 */
	static int resetLastSeq(UdpConnection udp, int value) {
		udp.lastSeq = -1;
		return -1;
	}

	static int getDefaultSeq(UdpConnection udp) {
		return 0;
	}

	static int getAckSeq(UdpConnection udp) {
		return udp.ackSeq;
	}

	static int setAckSeq(UdpConnection udp, int seq) {
		udp.ackSeq = seq;
		return seq;
	}
}
