/*
 * A named setting read from a byte stream: a one-byte name length and the name, a type byte, then
 * a single byte value for type 0 or a one-byte length and text for type 1. The reading constructor
 * adds the record to the given vector only after the whole record parses.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

final class StoreRecord
{
    public String name;
    public byte value;
    public String text;
    public byte type;
    
    public StoreRecord(final SaveData saveData, final String name) {
        super();
        this.text = "";
        this.name = name;
    }
    
    public StoreRecord(final SaveData saveData, final Vector records, final ByteArrayInputStream in) throws IOException {
        super();
        this.text = "";
        int nameLength;
        // A name length of 0, or -1 at end of stream, throws IOException instead of building a
        // record; since the length is one byte, names are at most 255 bytes.
        if ((nameLength = in.read()) > 0) {
            final byte[] nameBytes = new byte[nameLength];
            in.read(nameBytes);
            this.name = new String(nameBytes);
            this.type = (byte)in.read();
            if (this.type == 0) {
                this.value = (byte)in.read();
            }
            else if (this.type == 1) {
                // The text length is also one byte, so text holds at most 255 bytes; other type
                // values leave both value and text at their defaults.
                final byte[] textBytes = new byte[in.read()];
                in.read(textBytes);
                this.text = new String(textBytes);
            }
            records.addElement(this);
            return;
        }
        throw new IOException();
    }
}
