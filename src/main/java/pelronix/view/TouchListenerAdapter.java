/*
 * View.OnTouchListener that passes every event straight to canvas, whatever view it came from. The
 * canvas's boolean becomes the listener's return value, so the canvas decides whether the view
 * system treats the event as consumed.
 */
package pelronix.view;

import android.view.MotionEvent;
import android.view.View;

import com.pelronix.embedded.SubView.PxSubViewCanvas;

/**
 * Forwards touch events to the canvas.
 */
public final class TouchListenerAdapter implements View.OnTouchListener {
    public final PxSubViewCanvas secondaryCanvas;
    public final PxSubViewCanvas canvas;

    public TouchListenerAdapter(PxSubViewCanvas secondaryCanvas, PxSubViewCanvas canvas) {
        this.secondaryCanvas = secondaryCanvas;
        this.canvas = canvas;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return this.canvas.onTouch(event);
    }
}
