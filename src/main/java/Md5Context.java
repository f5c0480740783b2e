/**
 * Running MD5 state: a 64-byte block buffer, the count of bytes fed, and four chaining words set
 * to MD5's standard initial values. The copy constructor duplicates all three.
 */
final class Md5Context {
    byte[] buffer;
    long byteCount;
    int[] state;

    public Md5Context() {
        buffer = new byte[64];
        byteCount = 0L;
        state = new int[4];
        state[0] = 0x67452301;
        state[1] = (int) 0xefcdab89;
        state[2] = (int) 0x98badcfe;
        state[3] = 0x10325476;
    }

    public Md5Context(Md5Context source) {
        this();
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = source.buffer[i];
        }
        for (int j = 0; j < state.length; j++) {
            state[j] = source.state[j];
        }
        byteCount = source.byteCount;
    }
}
