/*
 * Op code 4 decodes a matrix, a text box, a packed color, the font size, weight and style and a
 * UTF-8 string (length first), then draws the string under that matrix with its first line's
 * ascent at the top of the box, clipped to the box.
 */
package draw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import com.pelronix.embedded.PxLog;

import java.nio.charset.StandardCharsets;

import pelronix.draw.DrawOp;
import pelronix.draw.OpReader;
import render.FontManager;

public final class DrawTextOp extends OpReader implements DrawOp {
    public Matrix matrix;
    public Rect rect;
    public String text;
    /** Slant as FontManager.createTypeface takes it: 2 is italic. */
    public int style;
    public int weight;
    public float size;
    public int color;
    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public int getOpCode() {
        return 4;
    }

    @Override
    public int decode(byte[] buffer, int offset) {
        position = offset;
        mark = offset;
        readMatrix(matrix, buffer);
        readRect(rect, buffer);
        color = readInt(buffer);
        size = readFloat(buffer);
        weight = readRawInt(buffer);
        style = readRawInt(buffer);
        int length = readRawInt(buffer);
        text = new String(buffer, position, length, StandardCharsets.UTF_8);
        position += length;
        return remaining();
    }

    @Override
    public void draw(Canvas canvas) {
        if (text.isEmpty() || size <= 0) return;
        try {
            TextPaint p = paint;
            FontManager fonts = FontManager.getInstance();
            p.setTypeface(fonts.createTypeface(weight, style, fonts.threadPrefix));
            p.setTextSize(size);
            p.setColor(color);
            canvas.save();
            canvas.setMatrix(matrix);
            canvas.clipRect(rect);
            canvas.drawText(text, rect.left, rect.top - p.getFontMetrics().ascent, p);
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error("DrawText err: " + e.getMessage());
        }
    }
}
