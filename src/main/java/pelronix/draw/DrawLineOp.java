/*
 * Op code 8 decodes a matrix, a stroke width, a skipped int, a color and two endpoints, 52 bytes in
 * all, then strokes one line under that matrix.
 */
package pelronix.draw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.pelronix.embedded.PxLog;

public final class DrawLineOp extends OpReader implements DrawOp {
    public Matrix matrix;
    public int width;
    public int color;
    public float[] start;
    public float[] end;
    public Paint paint;

    @Override
    public int getOpCode() {
        return 8;
    }

    @Override
    public int decode(byte[] buffer, int offset) {
        position = offset;
        mark = offset;
        readMatrix(matrix, buffer);
        // The width is an integer, so fractional stroke widths cannot be encoded, and a zero width
        // makes draw skip the line.
        width = readRawInt(buffer);
        readRawInt(buffer);  // 跳过第二个 int
        color = readInt(buffer);
        float[] s = start;
        for (int i = 0; i < 2; i++) s[i] = readFloat(buffer);
        float[] e = end;
        for (int i = 0; i < 2; i++) e[i] = readFloat(buffer);
        // Returns 52 for a full record: 24 for the matrix, 4 for the width, 4 skipped, 4 for the
        // color and 16 for the two endpoints.
        return remaining();
    }

    @Override
    public void draw(Canvas canvas) {
        Paint p = paint;
        if (width == 0) return;

        try {
            canvas.save();
            canvas.setMatrix(matrix);
            p.setStyle(Paint.Style.STROKE);
            // The stroke style and width stay set on the paint after this draw.
            p.setStrokeWidth(width);
            p.setColor(color);
            canvas.drawLine(start[0], start[1], end[0], end[1], p);
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error("DrawLine err: " + e.getMessage());
        }
    }
}
