/*
 * One encoded frame: bytes and presentation time.
 */
package encoder;

public final class Frame {
    public final byte[] data;
    public final long timeUs;

    public Frame(byte[] data, long timeUs) {
        this.data = data;
        this.timeUs = timeUs;
    }
}
