/*
 * Forwards each pinch event's scale factor, together with G and H, to the view's h.
 */
package crop.gesture;

import android.view.ScaleGestureDetector;

import com.yalantis.ucrop.view.GestureCropImageView;

public final class CropScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final GestureCropImageView view;

    public CropScaleListener(GestureCropImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        view.h(detector.getScaleFactor(), view.G, view.H);
        // Returning true makes the detector measure the next factor from this event, so each
        // factor is incremental.
        return true;
    }
}
