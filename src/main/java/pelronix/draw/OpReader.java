/*
 * Base for draw ops that decode a byte buffer in sequence. position is the read cursor, and every
 * read advances it by the bytes consumed, while mark records where decoding began. Subclasses set
 * both to the op's offset, read their fields in order, and return remaining() as the number of
 * bytes consumed.
 */
package pelronix.draw;

import android.graphics.Matrix;
import android.graphics.Rect;

import render.BitUtils;

/**
 * 二进制缓冲区顺序读取器。
 */
public abstract class OpReader {
    public int position = 0;
    public int mark = 0;

    /**
     * Counts the bytes read since mark; for example, mark 10 after a matrix and a rect leaves
     * position at 50 and returns 40.
     */
    public final int remaining() {
        return position - mark;
    }

    public final int readInt(byte[] data) {
        byte b0 = data[position];
        byte b1 = data[position + 1];
        byte b2 = data[position + 2];
        byte b3 = data[position + 3];
        position += 4;
        // The bytes go to composeInt in the order (b2, b1, b0, b3), so this layout differs from
        // readRawInt's.
        return BitUtils.composeInt(b2, b1, b0, b3);
    }

    public final float readFloat(byte[] data) {
        float v = BitUtils.readFloat(data, position);
        position += 4;
        return v;
    }

    public final int readRawInt(byte[] data) {
        int v = BitUtils.readInt(data, position);
        position += 4;
        return v;
    }

    /**
     * 读取 6 个 float (a, b, c, d, tx, ty) 并设置到 matrix
     */
    public final void readMatrix(Matrix matrix, byte[] data) {
        int pos = position;
        float a = BitUtils.readFloat(data, pos);
        float b = BitUtils.readFloat(data, pos + 4);
        float c = BitUtils.readFloat(data, pos + 8);
        float d = BitUtils.readFloat(data, pos + 12);
        float tx = BitUtils.readFloat(data, pos + 16);
        float ty = BitUtils.readFloat(data, pos + 20);
        // Fills the BitUtils array in Android's row-major 3x3 order, with a, c, tx on the first
        // row, b, d, ty on the second and 0, 0, 1 on the third. The six stream floats are
        // therefore placed transposed.
        float[] values = BitUtils.matrixValues;
        values[0] = a;
        values[1] = c;
        values[2] = tx;
        values[3] = b;
        values[4] = d;
        values[5] = ty;
        values[6] = 0f;
        values[7] = 0f;
        values[8] = 1f;
        matrix.setValues(values);
        position += 24;
    }

    /**
     * 读取 4 个 float (left, top, width, height) 并设置到 rect
     */
    public final void readRect(Rect rect, byte[] data) {
        int pos = position;
        // The floats are truncated toward zero, and width and height become right and bottom; for
        // example, 10.7, 5, 20, 8 becomes Rect(10, 5, 30, 13).
        int left = (int) BitUtils.readFloat(data, pos);
        int top = (int) BitUtils.readFloat(data, pos + 4);
        int width = (int) BitUtils.readFloat(data, pos + 8);
        int height = (int) BitUtils.readFloat(data, pos + 12);
        rect.set(left, top, left + width, top + height);
        position += 16;
    }
}
