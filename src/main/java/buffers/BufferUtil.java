package buffers;

import java.nio.ByteBuffer;

public final class BufferUtil {
    private BufferUtil() {
    }

    /** Moves the position back to 0 and returns the same buffer. */
    public static ByteBuffer rewind(ByteBuffer buffer) {
        buffer.position(0);
        return buffer;
    }
}
