package bits;

public final class BytePeek {
    private BytePeek() {
    }

    /** The big-endian int at offset. */
    public static int peekInt(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16
                | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
    }
}
