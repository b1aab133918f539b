/*
 * One drawing command: getOpCode identifies it, decode fills it from bytes, and draw replays it
 * onto a Canvas.
 */
package pelronix.draw;

import android.graphics.Canvas;

/**
 * 绘制操作接口。
 */
public interface DrawOp {
    int getOpCode();

    /**
     * 从 buffer 解码 op 数据。
     *
     * @param buffer 字节缓冲区
     * @param offset 当前读取位置（op data 内部偏移）
     * @return 消耗的字节数
     */
    int decode(byte[] buffer, int offset);

    void draw(Canvas canvas);
}
