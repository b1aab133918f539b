/*
 * Pool of byte arrays that image-header streams borrow their buffers from and give back.
 */
package app.rtsp.dispatch;

import java.util.ArrayDeque;

public class ArrayPool {
    private final ArrayDeque<byte[]> free = new ArrayDeque<>();

    /** An array of at least size bytes, reused when one is free. */
    public synchronized byte[] get(int size) {
        for (byte[] array : free) {
            if (array.length >= size) {
                free.remove(array);
                return array;
            }
        }
        return new byte[size];
    }

    public synchronized void put(byte[] array) {
        if (free.size() < 8) {
            free.push(array);
        }
    }
}
