/*
 * Input that can be peeked without consuming it.
 */
package extractor;

import java.io.IOException;

public interface DataInput {
    long getPosition();

    long getLength();

    void peekFully(byte[] target, int offset, int length) throws IOException;
}
