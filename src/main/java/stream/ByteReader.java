/* Source of bytes for CommonUtils.copyFully. */
package stream;

import java.io.IOException;

public interface ByteReader {
    int read(byte[] buffer, int offset, int length) throws IOException;
}
