/* Reads a byte array bit by bit, most significant bit first. */
package app.media;

public final class ConfigConstants {
    private final byte[] data;
    private int bitPos;

    public ConfigConstants(byte[] data) {
        this.data = data;
    }

    public int bitsLeft() {
        return data.length * 8 - bitPos;
    }

    public boolean readBit() {
        boolean bit = (data[bitPos >> 3] & (0x80 >> (bitPos & 7))) != 0;
        bitPos++;
        return bit;
    }

    public int readBits(int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 1) | (readBit() ? 1 : 0);
        }
        return value;
    }

    public void skipBit() {
        skipBits(1);
    }

    public void skipBits(int n) {
        bitPos += n;
        if (bitPos > data.length * 8) {
            throw new IllegalStateException("read past end");
        }
    }
}
