/*
 * Runs a fixed 200 ms scale animation about one point, re-posting itself to a weakly held CropView
 * each frame. When the time is up it calls setImageToWrapCropBounds(true) once.
 */
package crop.gesture;

import java.lang.ref.WeakReference;

import app.util.CommonUtils;

public final class ImageWrapAnimation implements Runnable {
    
    public final WeakReference viewRef;
    public final long startTime;
    public final long durationMs;
    public final float startScale;
    public final float scaleDelta;
    public final float targetX;
    public final float targetY;

    public ImageWrapAnimation(CropView view, float startScale, float scaleDelta, float x, float y) {
        viewRef = new WeakReference<>(view);
        startTime = System.currentTimeMillis();
        durationMs = 200L;
        this.startScale = startScale;
        this.scaleDelta = scaleDelta;
        targetX = x;
        targetY = y;
    }

    @Override
    public final void run() {
        CropView view = (CropView) viewRef.get();
        if (view == null) {
            return;
        }
        float elapsed = Math.min(durationMs, (float)(System.currentTimeMillis() - startTime));
        float newScale = CommonUtils.easeInOutCubic(elapsed, scaleDelta, durationMs);
        if (elapsed < (float)durationMs) {
            // Each frame passes an absolute scale, startScale plus the value computed for the
            // capped elapsed time, rather than an increment, so a late frame does not drift.
            view.i(startScale + newScale, targetX, targetY);
            view.post(this);
        } else {
            view.setImageToWrapCropBounds(true);
        }
    }
}
