/*
 * Reusable output buffer: bytes go into buffer, growing it as needed; count is how many are
 * written. Setting buffer back to initialBuffer and count to 0 reuses it.
 */
package compress;

import java.io.OutputStream;
import java.util.Arrays;

public final class CompressBuffer extends OutputStream {
    public final byte[] initialBuffer = new byte[8192];
    public byte[] buffer = initialBuffer;
    public int count;

    @Override
    public synchronized void write(int b) {
        ensure(count + 1);
        buffer[count++] = (byte) b;
    }

    @Override
    public synchronized void write(byte[] b, int off, int len) {
        ensure(count + len);
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }

    private void ensure(int size) {
        if (size > buffer.length) {
            buffer = Arrays.copyOf(buffer, Math.max(size, buffer.length * 2));
        }
    }
}
