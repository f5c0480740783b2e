/*
 * Holds one named setting whose value is either a byte or a string, as valueType says. The stream
 * constructor parses one entry and appends itself to the given vector.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

final class ConfigEntry {
   public String name;
   public byte numberValue;
   public String stringValue = "";
   public byte valueType;

   public ConfigEntry(DataLoader loader, String name) {
      this.name = name;
   }

   // reads a length-prefixed name, a type byte and a number or string value
   public ConfigEntry(DataLoader loader, Vector entries, ByteArrayInputStream reader) throws IOException {
      int length;
      // A zero length, or the -1 that read() returns at end of stream, raises IOException instead
      // of building an empty name.
      if ((length = reader.read()) <= 0) {
         throw new IOException();
      } else {
         byte[] nameBytes = new byte[length];
         reader.read(nameBytes);
         this.name = new String(nameBytes);
         this.valueType = (byte)reader.read();
         // Type bytes other than 0 and 1 leave numberValue at 0 and stringValue empty.
         if(this.valueType == 0) {
            this.numberValue = (byte)reader.read();
         } else if(this.valueType == 1) {
            byte[] valueBytes = new byte[reader.read()];
            reader.read(valueBytes);
            this.stringValue = new String(valueBytes);
         }

         entries.addElement(this);
      }
   }
}
