/*
 * MediaDataSource over the remaining bytes of a ByteBuffer.
 */
package app.video;

import android.media.MediaDataSource;

import java.nio.ByteBuffer;

public final class ByteBufferDataSource extends MediaDataSource {
    private final ByteBuffer buffer;

    public ByteBufferDataSource(ByteBuffer buffer) {
        this.buffer = buffer.slice();
    }

    @Override
    public int readAt(long position, byte[] dest, int offset, int size) {
        if (position >= buffer.limit()) {
            return -1;
        }
        int n = (int) Math.min(size, buffer.limit() - position);
        ByteBuffer view = buffer.duplicate();
        view.position((int) position);
        view.get(dest, offset, n);
        return n;
    }

    @Override
    public long getSize() {
        return buffer.limit();
    }

    @Override
    public void close() {
    }
}
