/* UTF-8 bytes of a string, keeping the source text. */
package timeout;

public final class Utf8Bytes {
    public final byte[] bytes;
    public String text;

    public Utf8Bytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
