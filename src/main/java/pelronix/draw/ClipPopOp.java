/*
 * Op code 3 has no payload, so decode consumes zero bytes; draw restores the canvas state saved by
 * an earlier clip push and logs any failure.
 */
package pelronix.draw;

import android.graphics.Canvas;

import com.pelronix.embedded.PxLog;

public final class ClipPopOp implements DrawOp {
    @Override
    public int getOpCode() {
        return 3;
    }

    @Override
    public int decode(byte[] buffer, int offset) {
        return 0;
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error("ClipPop err: " + e.getMessage());
        }
    }
}
