/* Shared scratch buffer reference of the image-type helpers. */
package bufferutil;

import java.util.concurrent.atomic.AtomicReference;

public final class BufferRefHolder {
    public static final AtomicReference<byte[]> bufferRef = new AtomicReference<>();

    private BufferRefHolder() {
    }
}
