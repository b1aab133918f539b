/* Sink of bytes for CommonUtils.copyFully. */
package stream;

import java.io.IOException;

public interface ByteWriter {
    void write(byte[] buffer, int offset, int length) throws IOException;
}
