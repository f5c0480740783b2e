import java.io.IOException;

/**
 * Base64 decoder for the data of the map layers (GameMap.readLayer).
 */
public final class Base64 {

	private static final String ALPHABET =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/** decodes length characters of text from offset; line breaks are skipped, '=' ends the data */
	public static byte[] decode(String text, int offset, int length) throws IOException {
		byte[] buffer = new byte[(length >> 2) * 3 + 3];
		int count = 0;
		int bits = 0;
		int n = 0;
		for (int i = offset; i < offset + length; i++) {
			char c = text.charAt(i);
			if (c == '=') {
				break;
			}
			if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
				continue;
			}
			int value = ALPHABET.indexOf(c);
			if (value < 0) {
				throw new IOException("bad base64 character " + c);
			}
			bits = (bits << 6) | value;
			n++;
			if (n == 4) {
				buffer[count++] = (byte) (bits >> 16);
				buffer[count++] = (byte) (bits >> 8);
				buffer[count++] = (byte) bits;
				bits = 0;
				n = 0;
			}
		}
		if (n == 3) {
			buffer[count++] = (byte) (bits >> 10);
			buffer[count++] = (byte) (bits >> 2);
		} else if (n == 2) {
			buffer[count++] = (byte) (bits >> 4);
		}
		byte[] result = new byte[count];
		System.arraycopy(buffer, 0, result, 0, count);
		return result;
	}
}
