/*
 * Op code 6 draws a cached image into a destination rectangle under a transform, optionally
 * clipped to a rounded rectangle. decode reads, in order, the image id, matrix, destination and
 * source rects, color, radii, four nine-slice insets, two mapped flag bytes and a fit mode, then
 * looks up the bitmap through FontManager and caches it with its size. draw chooses the nine-slice
 * path when all four insets are nonzero and the fit path otherwise. Both paths send their pieces
 * through drawTile, which writes each piece into the scratch rects.
 */
package pelronix.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import util.IntArrays;

import com.pelronix.embedded.PxLog;

import render.BitUtils;
import render.BitmapData;
import render.FontManager;

public final class DrawImageOp extends OpReader implements DrawOp {
    public Matrix matrix;
    public Rect dest;
    public Rect src;
    public int imageId;
    public int color;
    public float[] radii;
    /**
     * Holds slice values rather than subtitle columns: endIndex, styleIndex, textIndex and
     * fieldCount are the left, top, right and bottom insets, startIndex is the center-fill flag
     * and layerIndex is the edge-stretch flag; it must be non-null before decode.
     */
    public AssEventFormat slice;
    /**
     * Holds the raw byte from the stream; drawFit maps it through IntArrays.values(4) before
     * comparing it against the mode numbers.
     */
    public int fitMode;  // 映射后的模式：1=REPEAT, 2=REPEAT_X, 3=REPEAT_Y, 4=STRETCH

    public Paint paint;
    public Path path;

    // 复用对象
    public Rect scratchSrc;
    /**
     * drawFit, drawTile and drawNineSlice overwrite these before each tile draw, so no Rect is
     * allocated per tile.
     */
    public Rect scratchDest;

    /** 缓存的图片尺寸（加载时设置） */
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Set by decode from the image lookup; a miss clears the bitmap and its cached size, so
     * nothing is drawn.
     */
    public Bitmap bitmap;

    @Override
    public int getOpCode() {
        return 6;
    }

    @Override
    public int decode(byte[] buffer, int offset) {
        position = offset;
        mark = offset;

        // The image id is read as a raw int, while color uses readInt's reordered bytes.
        imageId = readRawInt(buffer);
        readMatrix(matrix, buffer);
        readRect(dest, buffer);
        readRect(src, buffer);
        color = readInt(buffer);
        float[] r = radii;
        for (int i = 0; i < 8; i++) {
            r[i] = readFloat(buffer);
        }

        // 九宫格切片参数
        AssEventFormat s = slice;
        // Four raw ints follow the radii: the left, top, right and bottom insets for
        // drawNineSlice, all of which must be nonzero for that path to run.
        s.endIndex = BitUtils.readInt(buffer, position);
        position += 4;
        s.styleIndex = BitUtils.readInt(buffer, position);
        position += 4;
        s.textIndex = BitUtils.readInt(buffer, position);
        position += 4;
        s.fieldCount = BitUtils.readInt(buffer, position);
        position += 4;

        // The two single bytes index the table from IntArrays.values(2); the first becomes the
        // center-fill flag and the second the edge-stretch flag.
        int[] fitModeMap = IntArrays.values(2);
        s.startIndex = fitModeMap[buffer[position++]];
        s.layerIndex = fitModeMap[buffer[position++]];
        // fitMode comes from the byte two past the cursor, so the two bytes after the flags are
        // skipped, and the three-byte advance ends the record just after fitMode.
        fitMode = buffer[position + 2]; // fit_mode
        position += 3;

        // 加载图片后缓存宽高
        BitmapData bd = FontManager.getInstance().findImage(imageId);
        if (bd != null) {
            bitmap = bd.bitmap;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        } else {
            bitmap = null;
            bitmapWidth = 0;
            bitmapHeight = 0;
        }

        // A full record is 117 bytes: 4 for the id, 24 for the matrix, 16 each for dest and src, 4
        // for color, 32 for the radii, 16 for the insets, 2 for the flags and 3 for the fit-mode
        // bytes.
        return remaining();
    }

    @Override
    public void draw(Canvas canvas) {
        Path path = this.path;
        float[] rd = radii;
        Paint p = this.paint;
        int saveCount = canvas.getSaveCount();
        try {
            Bitmap bitmap = this.bitmap;
            // A missing or recycled bitmap, or one with a zero side, returns before any save, so
            // no restore is owed.
            if (bitmap == null || bitmap.isRecycled()) return;

            int bmpW = bitmap.getWidth();
            int bmpH = bitmap.getHeight();
            if (bmpW <= 0 || bmpH <= 0) return;

            canvas.save();
            canvas.setMatrix(matrix);
            p.setAntiAlias(true);
            p.setColor(color);

            // Only the first radius decides whether to clip; when it is positive, the first two
            // radii are the x and y corner radii of the clip path around dest.
            boolean hasRadius = rd[0] > 0;
            if (hasRadius) {
                p.setAntiAlias(true);
                // The inner save lets the rounded clip be removed on its own; the two restores
                // below must stay paired with these two saves.
                canvas.save();
                path.reset();
                Rect d = dest;
                path.addRoundRect(d.left, d.top, d.right, d.bottom,
                        rd[0], rd[1], Path.Direction.CW);
                canvas.clipPath(path);
            }

            // All four insets must be nonzero; for example, insets 8, 8, 8, 0 fall back to
            // drawFit.
            boolean needNineSlice = slice.endIndex != 0
                    && slice.styleIndex != 0
                    && slice.textIndex != 0
                    && slice.fieldCount != 0;

            if (needNineSlice) {
                drawNineSlice(canvas);
            } else {
                drawFit(canvas);
            }

            if (hasRadius) {
                canvas.restore();
            }
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error("DrawImage err: " + e.getMessage());
            canvas.restoreToCount(saveCount);
        }
    }

    public final void drawFit(Canvas canvas) {
        Rect s = scratchSrc;
        Rect d = scratchDest;
        Rect srcRect = src;
        Rect dstRect = dest;

        // Values outside 1 to 4 from the mapping match no branch, so nothing is drawn.
        int mode = IntArrays.values(4)[fitMode];

        if (mode == 4) { // STRETCH
            // STRETCH scales the whole src region onto dest in one call.
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        } else if (mode == 2) { // REPEAT_X
            canvas.save();
            canvas.clipRect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);

            // Tiles take height src.top plus dest height, and width keeps the bitmap's aspect
            // ratio; for example, a 100x50 bitmap with src.top 0 and dest height 40 gives 80x40
            // tiles.
            float ratio = (float) bitmapWidth / bitmapHeight;
            int w = (int) (ratio * (srcRect.top + dstRect.height()));
            int h = srcRect.top + dstRect.height();
            // Integer division plus two extra tiles covers the partial last tile and the leftward
            // shift; a dest width of 200 with 80-wide tiles draws 4 tiles.
            int rows = (int) Math.floor(dstRect.width() / w) + 2;

            // src left and top act as offsets scaled by dest height over src height, shifting the
            // tiles left and up; the clip to dest hides the overhang.
            float srcLeft = srcRect.left / (float) srcRect.height() * dstRect.height();
            float srcTop = srcRect.top / (float) srcRect.height() * dstRect.height();

            for (int n = 0; n < rows; n++) {
                int x = (int) (n * w + dstRect.left - srcLeft);
                int y = (int) (dstRect.top - srcTop);
                d.set(x, y, x + w, y + h);
                s.set(0, 0, bitmapWidth, bitmapHeight);
                drawTile(canvas, d, s, 4);
            }
            canvas.restore();
        } else if (mode == 3) { // REPEAT_Y
            canvas.save();
            canvas.clipRect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);

            // Tile width is src.left plus dest width, and height follows the bitmap's aspect; for
            // example, a 100x50 bitmap, src.left 0 and dest width 60 give 60x30 tiles, and a dest
            // height of 100 gives 100/30 + 2 = 5 rows.
            float ratio = bitmapHeight / (float) bitmapWidth;
            int w = srcRect.left + dstRect.width();
            int h = (int) (ratio * w);
            int rows = (int) Math.floor(dstRect.height() / h) + 2;

            float srcLeft = srcRect.left / (float) srcRect.height() * dstRect.height();
            float srcTop = srcRect.top / (float) srcRect.height() * dstRect.height();

            for (int n = 0; n < rows; n++) {
                int x = (int) (dstRect.left - srcLeft);
                int y = (int) (n * h + dstRect.top - srcTop);
                d.set(x, y, x + w, y + h);
                s.set(0, 0, bitmapWidth, bitmapHeight);
                drawTile(canvas, d, s, 4);
            }
            canvas.restore();
        } else if (mode == 1) { // REPEAT (平铺)
            canvas.save();
            canvas.clipRect(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);

            // Tiles keep the bitmap's own size; for example, a 32x32 bitmap on a 100x70 dest gives
            // 5 columns and 4 rows, the extra ones covering the shift by the scaled src offsets.
            int w = bitmapWidth;
            int h = bitmapHeight;
            int cols = (int) Math.floor(dstRect.width() / w) + 2;
            int rows = (int) Math.floor(dstRect.height() / h) + 2;

            int srcLeft = (int) (srcRect.left / (float) srcRect.height() * dstRect.height());
            int srcTop = (int) (srcRect.top / (float) srcRect.height() * dstRect.height());

            int nx = dstRect.left - srcLeft;
            int ny = dstRect.top - srcTop;

            for (int j = 0; j < rows; j++) {
                for (int k = 0; k < cols; k++) {
                    d.set(nx + k * w, ny + j * h, nx + k * w + w, ny + j * h + h);
                    s.set(0, 0, bitmapWidth, bitmapHeight);
                    drawTile(canvas, d, s, 4);
                }
            }
            canvas.restore();
        }
    }

    /**
     * Mode 4 draws srcr scaled into dst in one call. Any other mode clips to dst and repeats srcr
     * at its own size from dst's top-left, adding one column and row for the clipped remainder.
     * For example, dst 50 wide and srcr 20 wide gives copies at 0, 20 and 40, with the last cut to
     * 10 pixels.
     */
    public final void drawTile(Canvas canvas, Rect dst, Rect srcr, int mode) {
        Rect s = scratchSrc;
        Rect d = scratchDest;
        if (mode == 4) {
            canvas.drawBitmap(bitmap, srcr, dst, paint);
        } else {
            canvas.save();
            canvas.clipRect(dst.left, dst.top, dst.right, dst.bottom);
            int cols = (int) Math.floor(dst.width() / srcr.width()) + 1;
            int rows = (int) Math.floor(dst.height() / srcr.height()) + 1;
            for (int n = 0; n < rows; n++) {
                for (int i = 0; i < cols; i++) {
                    int nx = dst.left + srcr.width() * i;
                    int ny = dst.top + srcr.height() * n;
                    d.set(nx, ny, nx + srcr.width(), ny + srcr.height());
                    s.set(srcr.left, srcr.top, srcr.left + srcr.width(), srcr.top + srcr.height());
                    drawTile(canvas, d, s, 4);
                }
            }
            canvas.restore();
        }
    }

    /**
     * Cuts src into a 3x3 grid by the slice insets and maps each piece onto dest. Corners keep
     * their inset size, clamped to dest. Edges stretch or repeat according to the edge flag, and
     * the center is drawn only when the center flag is 1.
     */
    public final void drawNineSlice(Canvas canvas) {
        Rect s = scratchSrc;
        Rect d = scratchDest;
        Rect srcRect = src;
        AssEventFormat sl = slice;
        Rect dstRect = dest;

        // The corner size is clamped to dest, and the src region shrinks by the same amount, so a
        // small dest crops the corner rather than scaling it; an inset of 12 on a 10-wide dest
        // gives a 10-wide corner.
        float dstX = Math.min(sl.endIndex, dstRect.width());
        float dstY = Math.min(sl.styleIndex, dstRect.height());
        float srcX = srcRect.left;
        float srcY = srcRect.top;

        // 左上角
        d.set(dstRect.left, dstRect.top, (int) (dstRect.left + dstX), (int) (dstRect.top + dstY));
        s.set((int) srcX, (int) srcY, (int) (srcX + dstX), (int) (srcY + dstY));
        drawTile(canvas, d, s, 4);

        // 右上角
        dstX = Math.min(sl.textIndex, dstRect.width());
        dstY = Math.min(sl.styleIndex, dstRect.height());
        // Right-side corners start the full right inset in from src's right edge, while only the
        // clamped width is copied.
        srcX = srcRect.left + srcRect.width() - sl.textIndex;
        srcY = srcRect.top;

        d.set((int) (dstRect.left + dstRect.width() - dstX), dstRect.top,
                (int) (dstRect.left + dstRect.width() - dstX + dstX), (int) (dstRect.top + dstY));
        s.set((int) srcX, (int) srcY, (int) (srcX + dstX), (int) (srcY + dstY));
        drawTile(canvas, d, s, 4);

        // 左下角
        dstX = Math.min(sl.endIndex, dstRect.width());
        dstY = Math.min(sl.fieldCount, dstRect.height());
        srcX = srcRect.left;
        srcY = srcRect.top + srcRect.height() - sl.fieldCount;

        d.set(dstRect.left, (int) (dstRect.top + dstRect.height() - dstY),
                (int) (dstRect.left + dstX), (int) (dstRect.top + dstRect.height() - dstY + dstY));
        s.set((int) srcX, (int) srcY, (int) (srcX + dstX), (int) (srcY + dstY));
        drawTile(canvas, d, s, 4);

        // 右下角
        dstX = Math.min(sl.textIndex, dstRect.width());
        dstY = Math.min(sl.fieldCount, dstRect.height());
        srcX = srcRect.left + srcRect.width() - sl.textIndex;
        srcY = srcRect.top + srcRect.height() - sl.fieldCount;

        d.set((int) (dstRect.left + dstRect.width() - dstX),
                (int) (dstRect.top + dstRect.height() - dstY),
                (int) (dstRect.left + dstRect.width() - dstX + dstX),
                (int) (dstRect.top + dstRect.height() - dstY + dstY));
        s.set((int) srcX, (int) srcY, (int) (srcX + dstX), (int) (srcY + dstY));
        drawTile(canvas, d, s, 4);

        // 水平中
        float dstWMid = dstRect.width() - sl.endIndex - sl.textIndex;
        float dstHMid = dstRect.height() - sl.styleIndex - sl.fieldCount;
        float srcWMid = srcRect.width() - sl.endIndex - sl.textIndex;
        float srcHMid = srcRect.height() - sl.styleIndex - sl.fieldCount;

        if (dstWMid > 0) {
            // Edge flag 1 stretches the strips; any other value goes through drawTile's repeat
            // path, which tiles in both directions whatever the mode number.
            int mode = sl.layerIndex == 1 ? 4 : 2; // STRETCH : REPEAT_X

            // 上中
            drawTile(canvas,
                    new Rect(dstRect.left + sl.endIndex, dstRect.top,
                            (int) (dstRect.left + sl.endIndex + dstWMid),
                            dstRect.top + sl.styleIndex),
                    new Rect(srcRect.left + sl.endIndex, srcRect.top,
                            (int) (srcRect.left + sl.endIndex + srcWMid),
                            srcRect.top + sl.styleIndex),
                    mode);

            // 下中
            drawTile(canvas,
                    new Rect(dstRect.left + sl.endIndex,
                            (int) (dstRect.top + dstRect.height() - sl.fieldCount),
                            (int) (dstRect.left + sl.endIndex + dstWMid),
                            (int) (dstRect.top + dstRect.height() - sl.fieldCount + sl.fieldCount)),
                    new Rect(srcRect.left + sl.endIndex,
                            (int) (srcRect.top + srcRect.height() - sl.fieldCount),
                            (int) (srcRect.left + sl.endIndex + srcWMid),
                            (int) (srcRect.top + srcRect.height() - sl.fieldCount + sl.fieldCount)),
                    mode);
        }

        if (dstHMid > 0) {
            int mode = sl.layerIndex == 1 ? 4 : 3; // STRETCH : REPEAT_Y

            // 左中
            drawTile(canvas,
                    new Rect(dstRect.left, dstRect.top + sl.styleIndex,
                            dstRect.left + sl.endIndex,
                            (int) (dstRect.top + sl.styleIndex + dstHMid)),
                    new Rect(srcRect.left, srcRect.top + sl.styleIndex,
                            srcRect.left + sl.endIndex,
                            (int) (srcRect.top + sl.styleIndex + srcHMid)),
                    mode);

            // 右中
            drawTile(canvas,
                    new Rect((int) (dstRect.left + dstRect.width() - sl.textIndex),
                            dstRect.top + sl.styleIndex,
                            dstRect.left + dstRect.width() - sl.textIndex + sl.textIndex,
                            (int) (dstRect.top + sl.styleIndex + dstHMid)),
                    new Rect((int) (srcRect.left + srcRect.width() - sl.textIndex),
                            srcRect.top + sl.styleIndex,
                            (int) (srcRect.left + srcRect.width() - sl.textIndex + sl.textIndex),
                            (int) (srcRect.top + sl.styleIndex + srcHMid)),
                    mode);
        }

        // 中央
        if (dstWMid > 0 && dstHMid > 0 && sl.startIndex == 1) {
            // Only reached when both middle spans are positive and the center flag is 1; the
            // center is always stretched and never repeated.
            d.set(dstRect.left + sl.endIndex, dstRect.top + sl.styleIndex,
                    (int) (dstRect.left + sl.endIndex + dstWMid),
                    (int) (dstRect.top + sl.styleIndex + dstHMid));
            s.set(srcRect.left + sl.endIndex, srcRect.top + sl.styleIndex,
                    (int) (srcRect.left + sl.endIndex + srcWMid),
                    (int) (srcRect.top + sl.styleIndex + srcHMid));
            drawTile(canvas, d, s, 4);
        }
    }

}
