/*
 * Frames waiting for an output buffer; drain() hands them out while bufferIndex points at a free
 * buffer and a permit (if any) is available.
 */
package encoder;

import java.util.ArrayDeque;
import java.util.concurrent.Semaphore;

public abstract class FrameQueue {
    public final ArrayDeque<Frame> queue = new ArrayDeque<>();
    public boolean stopped;
    public int bufferIndex = -1;
    public Semaphore permits;

    public abstract void drain();
}
