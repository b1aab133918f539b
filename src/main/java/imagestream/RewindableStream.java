/*
 * A buffered stream over a pooled buffer that can be reset to its mark, so several header parsers
 * read the same bytes; release() gives the buffer back to the pool.
 */
package imagestream;

import java.io.BufferedInputStream;
import java.io.InputStream;

import app.rtsp.dispatch.ArrayPool;

public class RewindableStream extends BufferedInputStream {
    private final ArrayPool pool;

    public RewindableStream(InputStream in, ArrayPool pool) {
        super(in, 1);
        this.pool = pool;
        buf = pool.get(65536);
    }

    public synchronized void release() {
        if (buf != null) {
            pool.put(buf);
            buf = null;
        }
    }
}
