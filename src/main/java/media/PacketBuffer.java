/*
 * Byte array with a read position and a limit.
 */
package media;

public final class PacketBuffer {
    public byte[] data = MediaUtil.EMPTY_BYTES;
    public int position;
    public int limit;

    /** Empties the buffer, growing it to hold at least limit bytes. */
    public void reset(int limit) {
        if (data.length < limit) {
            data = new byte[limit];
        }
        this.position = 0;
        this.limit = limit;
    }

    public void resetData(byte[] data, int limit) {
        this.data = data;
        this.position = 0;
        this.limit = limit;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position + " outside [0, " + limit + "]");
        }
        this.position = position;
    }
}
