/*
 * Holds one datagram with its type, sequence, timeout and address; -1 and null mean unset.
 */
import javax.microedition.io.Datagram;

public final class NetPacket {
    int type = -1;
    int sequence = -1;
    int timeout = -1;
    String address = null;
    Datagram datagram = null;
}
