package extractor;

import java.io.IOException;

/** Input of a seeking parser: where it stands, how long it is, and peeking ahead. */
public interface ParserInput {
    long getPosition();

    long getLength();

    void peekFully(byte[] target, int offset, int length) throws IOException;
}
