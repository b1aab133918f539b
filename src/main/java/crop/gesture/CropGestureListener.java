/*
 * Turns double taps into an animated zoom toward the view's target scale about the tap point, and
 * turns scrolls into direct moves.
 */
package crop.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.yalantis.ucrop.view.GestureCropImageView;

public final class CropGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final GestureCropImageView view;

    public CropGestureListener(GestureCropImageView view) {
        this.view = view;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        float targetScale = view.getDoubleTapTargetScale();
        // The target scale is capped at getMaxScale and passed on as a delta: with current 1.5,
        // target 4 and max 3, the delta is 1.5.
        view.post(view.x = new ImageWrapAnimation(view, view.getCurrentScale(), (targetScale > view.getMaxScale() ? view.getMaxScale() : targetScale) - view.getCurrentScale(), event.getX(), event.getY()));
        return super.onDoubleTap(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scroll distances are the previous position minus the current one, so negating them
        // follows the finger.
        view.d(-distanceX, -distanceY);
        return true;
    }
}
