/*
 * Encodes PCM chunks once started.
 */
package encoder;

public interface Encoder {
    void start();

    void encode(byte[] pcm);
}
