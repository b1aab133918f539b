/*
 * Stand-in for uCrop's GestureCropImageView: feeds touches to a double-tap/scroll detector
 * (CropGestureListener) and a pinch detector (CropScaleListener), keeps the pinch midpoint in G/H
 * and wraps the image back over the crop rectangle when the finger lifts.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import crop.gesture.CropGestureListener;
import crop.gesture.CropScaleListener;
import crop.gesture.CropView;

public class GestureCropImageView extends CropView {
    /** The running double-tap zoom. */
    public Runnable x;
    public float G;
    public float H;
    public float minScale = 1f;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public GestureCropImageView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new CropGestureListener(this), null, true);
        scaleDetector = new ScaleGestureDetector(context, new CropScaleListener(this));
    }

    public float getMaxScale() {
        return maxScale;
    }

    /** One of five steps between the minimum and maximum scale. */
    public float getDoubleTapTargetScale() {
        return getCurrentScale() * (float) Math.pow(maxScale / minScale, 1.0f / 5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && x != null) {
            removeCallbacks(x);
        }
        if (event.getPointerCount() > 1) {
            G = (event.getX(0) + event.getX(1)) / 2;
            H = (event.getY(0) + event.getY(1)) / 2;
        }
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setImageToWrapCropBounds(true);
        }
        return true;
    }
}
