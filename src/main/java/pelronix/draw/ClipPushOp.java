/*
 * Op code 2 decodes a 40-byte matrix and clip rectangle, then draws by saving canvas state,
 * replacing the matrix and intersecting the clip.
 */
package pelronix.draw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;

public final class ClipPushOp extends OpReader implements DrawOp {
    public Matrix matrix;
    public Rect clipRect;

    @Override
    public int getOpCode() {
        return 2;
    }

    @Override
    public int decode(byte[] buffer, int offset) {
        position = offset;
        mark = offset;
        // matrix and clipRect must already be assigned, because the reads fill them in place.
        readMatrix(matrix, buffer);
        readRect(clipRect, buffer);
        return remaining();
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            // This save is not restored here; a later ClipPopOp restore balances it.
            canvas.save();
            canvas.setMatrix(matrix);
            canvas.clipRect(clipRect);
        } catch (Exception e) {
            PxLog.Error("ClipPush err: " + e.getMessage());
        }
    }
}
