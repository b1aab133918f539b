/*
 * Extractor input over a reader: position counts bytes consumed from the start of the stream,
 * peekOffset how far peeking has gone beyond it; length is -1 when unknown.
 */
package extractor;

import java.io.EOFException;
import java.io.IOException;

import datasource.DataReader;

public final class StreamInput {
    private final DataReader reader;
    public long position;
    public final long length;
    public int peekOffset;
    private byte[] peekBuffer = new byte[0];
    private int peekLength;

    public StreamInput(DataReader reader, long position, long length) {
        this.reader = reader;
        this.position = position;
        this.length = length;
    }

    /** Reads ahead without consuming; a later peek continues after the earlier one. */
    public void peekFully(byte[] target, int offset, int length) throws IOException {
        int end = peekOffset + length;
        if (end > peekBuffer.length) {
            byte[] grown = new byte[Math.max(end, peekBuffer.length * 2)];
            System.arraycopy(peekBuffer, 0, grown, 0, peekLength);
            peekBuffer = grown;
        }
        while (peekLength < end) {
            int n = reader.read(peekBuffer, peekLength, end - peekLength);
            if (n < 0) {
                throw new EOFException();
            }
            peekLength += n;
        }
        System.arraycopy(peekBuffer, peekOffset, target, offset, length);
        peekOffset = end;
    }
}
