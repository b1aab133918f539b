/*
 * Passes every layout change of the canvas view on to PxSubViewCanvas.onLayoutView, which sends
 * the new size to the native view.
 */
package pelronix.view;

import android.view.View;

import com.pelronix.embedded.SubView.PxSubViewCanvas;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final PxSubViewCanvas view;
    public final PxSubViewCanvas canvas;

    public LayoutChangeListener(PxSubViewCanvas view, PxSubViewCanvas canvas) {
        this.view = view;
        this.canvas = canvas;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        canvas.onLayoutView();
    }
}
