/*
 * Animates a CropView toward a target offset and scale by re-posting itself to the view for each
 * frame. The view is held weakly, so once it is collected the animation ends. Each frame derives
 * progress from the wall-clock start time rather than from a frame count.
 */
package crop.gesture;

import android.graphics.RectF;

import java.lang.ref.WeakReference;

import app.util.CommonUtils;

public final class ZoomAnimation implements Runnable {

    public final WeakReference viewRef;
    public final long durationMs;
    public final long startTime;
    public final float startX;
    public final float startY;
    public final float targetX;
    public final float targetY;
    public final float startScale;
    public final float scaleDelta;
    public final boolean scaleEnabled;

    public ZoomAnimation(CropView view, long durationMs, float startX, float startY, float targetX, float targetY, float startScale, float scaleDelta, boolean scaleEnabled) {
        super();
        this.viewRef = new WeakReference<>(view);
        this.durationMs = durationMs;
        this.startTime = System.currentTimeMillis();
        this.startX = startX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.startScale = startScale;
        this.scaleDelta = scaleDelta;
        this.scaleEnabled = scaleEnabled;
    }

    @Override
    public void run() {
        CropView view = (CropView) this.viewRef.get();
        if (view != null) {
            RectF cropRect = view.cropRect;
            // Elapsed is capped at durationMs. With durationMs 200 and elapsed 100, progress is
            // 0.5 - 1 = -0.5, cubed to -0.125, plus 1 gives 0.875, so a targetX of 40 yields
            // offsetX 35.
            float elapsed = Math.min((float) this.durationMs, (float) (System.currentTimeMillis() - this.startTime));
            // cubic ease-out of the elapsed fraction
            float progress = elapsed / (float) this.durationMs - (float) 1;
            progress = progress * progress * progress + (float) 1;
            float offsetX = 0 + this.targetX * progress;
            float offsetY = 0 + this.targetY * progress;
            float scaleStep = CommonUtils.easeInOutCubic(elapsed, this.scaleDelta, (float) this.durationMs);
            // Once elapsed reaches the duration, no further step is applied or posted.
            if (elapsed < (float) this.durationMs) {
                // Subtracting how far matrixValues has already moved from startX and startY passes
                // only the remaining step, so offsets do not pile up across frames.
                view.d(offsetX - (view.matrixValues[0] - this.startX), offsetY - (view.matrixValues[1] - this.startY));
                if (!this.scaleEnabled) {
                    view.i(this.startScale + scaleStep, cropRect.centerX(), cropRect.centerY());
                }

                if (!view.g(view.bounds)) {
                    view.post(this);
                }
            }
        }
    }
}
