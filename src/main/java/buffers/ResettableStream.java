/*
 * An input stream that the image reader wraps to read headers and then the whole image again.
 */
package buffers;

import java.io.FilterInputStream;
import java.io.InputStream;

public class ResettableStream extends FilterInputStream {
    public ResettableStream(InputStream in) {
        super(in);
    }
}
