/*
 * Decodes paint data that arrived off the main thread (CallJavaMgrViewPaintData) once it runs on
 * the main thread.
 */
package paint;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.Native.PxViewTask;

public final class PxViewPaintTask implements PxViewTask {
    public final int length;
    public final int kind;
    public final byte[] data;

    public PxViewPaintTask(int length, int kind, byte[] data) {
        this.length = length;
        this.kind = kind;
        this.data = data;
    }

    @Override
    public void execute() {
        PxEmbedNative.ViewPaintDataInSafe(data, length);
    }
}
