/*
 * Stand-in for uCrop's CropImageView (repackaged here): an ImageView whose bitmap is moved and
 * scaled by a matrix over a crop rectangle. matrixValues holds the image centre and bounds the
 * four image corners, both in view coordinates; d translates, h scales about a point, i zooms to
 * an absolute scale, g tells whether given corners cover the crop rectangle, and
 * setImageToWrapCropBounds moves (and if needed scales) the image back over it. No rotation.
 */
package crop.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

public class CropView extends ImageView {
    public final RectF cropRect = new RectF();
    public final float[] matrixValues = new float[2];
    public final float[] bounds = new float[8];
    public float maxScale = 10f;
    protected final Matrix imageMatrix = new Matrix();
    private final float[] initialCorners = new float[8];
    private final float[] initialCenter = new float[2];

    public CropView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        float w = bm.getWidth(), h = bm.getHeight();
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        System.arraycopy(corners, 0, initialCorners, 0, 8);
        initialCenter[0] = w / 2;
        initialCenter[1] = h / 2;
        imageMatrix.reset();
        apply();
    }

    public float getCurrentScale() {
        float[] v = new float[9];
        imageMatrix.getValues(v);
        return (float) Math.sqrt(v[Matrix.MSCALE_X] * v[Matrix.MSCALE_X] + v[Matrix.MSKEW_Y] * v[Matrix.MSKEW_Y]);
    }

    public void d(float dx, float dy) {
        if (dx != 0 || dy != 0) {
            imageMatrix.postTranslate(dx, dy);
            apply();
        }
    }

    public void h(float deltaScale, float px, float py) {
        if (deltaScale == 0) return;
        // Growing past maxScale is refused, as uCrop's postScale does.
        if (deltaScale > 1 && getCurrentScale() * deltaScale > maxScale) return;
        imageMatrix.postScale(deltaScale, deltaScale, px, py);
        apply();
    }

    public void i(float scale, float centerX, float centerY) {
        if (scale <= maxScale) {
            h(scale / getCurrentScale(), centerX, centerY);
        }
    }

    public boolean g(float[] corners) {
        RectF image = new RectF(min(corners, 0), min(corners, 1), max(corners, 0), max(corners, 1));
        return image.contains(cropRect);
    }

    public void setImageToWrapCropBounds(boolean animate) {
        if (getDrawable() == null || g(bounds)) return;
        float currentX = matrixValues[0], currentY = matrixValues[1], currentScale = getCurrentScale();
        float deltaX = cropRect.centerX() - currentX, deltaY = cropRect.centerY() - currentY;
        float deltaScale = 0;
        float[] moved = bounds.clone();
        Matrix shift = new Matrix();
        shift.setTranslate(deltaX, deltaY);
        shift.mapPoints(moved);
        boolean wrapsAfterMove = g(moved);
        if (wrapsAfterMove) {
            // Move only as far as the uncovered edges need.
            float left = min(bounds, 0), top = min(bounds, 1), right = max(bounds, 0), bottom = max(bounds, 1);
            deltaX = -(Math.max(0, left - cropRect.left) + Math.min(0, right - cropRect.right));
            deltaY = -(Math.max(0, top - cropRect.top) + Math.min(0, bottom - cropRect.bottom));
        } else {
            float width = max(bounds, 0) - min(bounds, 0), height = max(bounds, 1) - min(bounds, 1);
            deltaScale = Math.max(cropRect.width() / width, cropRect.height() / height) * currentScale - currentScale;
        }
        if (animate) {
            post(new ZoomAnimation(this, 500, currentX, currentY, deltaX, deltaY, currentScale, deltaScale, wrapsAfterMove));
        } else {
            d(deltaX, deltaY);
            if (!wrapsAfterMove) i(currentScale + deltaScale, cropRect.centerX(), cropRect.centerY());
        }
    }

    private void apply() {
        imageMatrix.mapPoints(bounds, initialCorners);
        imageMatrix.mapPoints(matrixValues, initialCenter);
        setImageMatrix(imageMatrix);
    }

    private static float min(float[] c, int from) {
        return Math.min(Math.min(c[from], c[from + 2]), Math.min(c[from + 4], c[from + 6]));
    }

    private static float max(float[] c, int from) {
        return Math.max(Math.max(c[from], c[from + 2]), Math.max(c[from + 4], c[from + 6]));
    }
}
