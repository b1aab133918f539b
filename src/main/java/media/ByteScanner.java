/*
 * Reads big-endian values from a byte window: data, the current position and the limit.
 */
package media;

public final class ByteScanner {
    public byte[] data = ByteUtils.EMPTY_BYTES;
    public int position;
    public int limit;

    /** Makes room for size bytes and starts over with limit size. */
    public void reset(int size) {
        if (data.length < size) {
            data = new byte[size];
        }
        setData(data, size);
    }

    public void setData(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        position = 0;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void skipBytes(int count) {
        moveTo(position + count);
    }

    public void moveTo(int newPosition) {
        if (newPosition < 0 || newPosition > limit) {
            throw new IllegalArgumentException("position " + newPosition + " outside [0, " + limit + "]");
        }
        position = newPosition;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xff;
    }

    public int readUnsignedShort() {
        int value = (data[position] & 0xff) << 8 | (data[position + 1] & 0xff);
        position += 2;
        return value;
    }
}
