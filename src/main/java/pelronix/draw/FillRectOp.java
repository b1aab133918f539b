/*
 * Op code 7 decodes a matrix, a rectangle, a packed color and eight radius floats, 76 bytes in
 * all. It then fills the rectangle under that matrix, with rounded corners when either of the
 * first two radii is positive.
 */
package pelronix.draw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;

public final class FillRectOp extends OpReader implements DrawOp {
    public Matrix matrix;
    public Rect rect;
    public int color;
    public float[] radii;
    public Paint paint;

    @Override
    public int getOpCode() {
        return 7;
    }

    @Override
    public int decode(byte[] buffer, int offset) {
        position = offset;
        mark = offset;
        readMatrix(matrix, buffer);
        readRect(rect, buffer);
        color = readInt(buffer);
        float[] r = radii;
        // All eight radii are read so that the byte layout is consumed, but draw uses only the
        // first two, as the x and y corner radii.
        for (int i = 0; i < 8; i++) {
            r[i] = readFloat(buffer);
        }
        return remaining();
    }

    @Override
    public void draw(Canvas canvas) {
        Paint p = paint;
        Rect r = rect;
        // An empty rectangle draws nothing and leaves the canvas untouched.
        if (r.width() == 0 || r.height() == 0) return;

        try {
            canvas.save();
            p.setStyle(Paint.Style.FILL);
            p.setColor(color);
            canvas.setMatrix(matrix);

            float[] rd = radii;
            if (rd[0] > 0 || rd[1] > 0) {
                // Anti-aliasing is switched on for rounded fills and never switched off, so the
                // paint keeps it for later square fills.
                p.setAntiAlias(true);
                canvas.drawRoundRect(r.left, r.top, r.right, r.bottom, rd[0], rd[1], p);
            } else {
                canvas.drawRect(r, p);
            }
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error("FillRect err: " + e.getMessage());
        }
    }
}
