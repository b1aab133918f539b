/*
 * Codec input side: parameters, secure and plain input buffers, lifecycle.
 */
package t1;

import android.os.Bundle;

public interface k_2 {
    void a(Bundle parameters);

    void b(int index, j1.b_2 info, long presentationTimeUs, int flags);

    void c(int index, int size, long presentationTimeUs, int flags);

    void flush();

    void shutdown();

    void start();
}
