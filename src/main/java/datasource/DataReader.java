package datasource;

import java.io.IOException;

/** A source of bytes read in order. */
public interface DataReader {
    int read(byte[] buffer, int offset, int length) throws IOException;
}
