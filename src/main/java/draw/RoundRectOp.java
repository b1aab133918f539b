/*
 * Op code 5 decodes a matrix, a box, a packed fill color, four border widths (left, top, right,
 * bottom), their four packed colors, eight corner radii (x and y per corner, clockwise from top
 * left) and a style (bit 1 fill, bit 2 border). It fills the rounded box and paints each border
 * as a strip along its side, all clipped to the rounded outline.
 */
package draw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelronix.embedded.PxLog;

import pelronix.draw.DrawOp;
import pelronix.draw.OpReader;

public final class RoundRectOp extends OpReader implements DrawOp {
    public Matrix matrix;
    public Rect rect;
    public Paint paint;
    public int color;
    public int[] borderWidths;
    public int[] borderColors;
    public float[] radii;
    public int style;
    private final Path path = new Path();

    @Override
    public int getOpCode() {
        return 5;
    }

    @Override
    public int decode(byte[] buffer, int offset) {
        position = offset;
        mark = offset;
        readMatrix(matrix, buffer);
        readRect(rect, buffer);
        color = readInt(buffer);
        for (int i = 0; i < 4; i++) borderWidths[i] = readRawInt(buffer);
        for (int i = 0; i < 4; i++) borderColors[i] = readInt(buffer);
        for (int i = 0; i < 8; i++) radii[i] = readFloat(buffer);
        style = readRawInt(buffer);
        return remaining();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = rect;
        if (r.width() == 0 || r.height() == 0) return;
        try {
            Paint p = paint;
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL);
            canvas.save();
            canvas.setMatrix(matrix);
            path.reset();
            path.addRoundRect(new RectF(r), radii, Path.Direction.CW);
            canvas.clipPath(path);
            if ((style & 1) != 0) {
                p.setColor(color);
                canvas.drawRect(r, p);
            }
            if ((style & 2) != 0) {
                int[] w = borderWidths;
                int[] c = borderColors;
                strip(canvas, p, w[0], c[0], r.left, r.top, r.left + w[0], r.bottom);
                strip(canvas, p, w[1], c[1], r.left, r.top, r.right, r.top + w[1]);
                strip(canvas, p, w[2], c[2], r.right - w[2], r.top, r.right, r.bottom);
                strip(canvas, p, w[3], c[3], r.left, r.bottom - w[3], r.right, r.bottom);
            }
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error("RoundRect err: " + e.getMessage());
        }
    }

    private static void strip(Canvas canvas, Paint p, int width, int color, int l, int t, int r, int b) {
        if (width <= 0) return;
        p.setColor(color);
        canvas.drawRect(l, t, r, b, p);
    }
}
