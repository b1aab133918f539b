package decode;

/** A buffered stream's buffer and mark limit. */
public class BufferedStream {
    public volatile byte[] buf;
    public int markLimit;

    public BufferedStream(byte[] buf) {
        this.buf = buf;
    }
}
