/*
 * A shared-memory block the Samsung game service reads low-latency game data from. The SDK
 * writes bytes at fixed offsets; the block travels to the service as a parcelable.
 */
package sharedmemory;

import android.os.Parcel;
import android.os.SharedMemory;
import android.system.ErrnoException;

import java.nio.ByteBuffer;

public final class SharedMemoryBuffer {
    public static final int SIZE = 1024;
    private final SharedMemory memory;
    private final ByteBuffer mapped;

    public SharedMemoryBuffer() throws ErrnoException {
        memory = SharedMemory.create("tgpa_ipc", SIZE);
        mapped = memory.mapReadWrite();
    }

    /** Writes length bytes of data at offset index. */
    public synchronized void write(byte[] data, int index, int length) {
        mapped.position(index);
        mapped.put(data, 0, length);
    }

    public void writeToParcel(Parcel parcel) {
        parcel.writeParcelable(memory, 0);
    }
}
