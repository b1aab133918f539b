/*
 * View.OnTouchListener that hands every event of the HD view to PxSubViewHD.onTouch.
 */
package touch;

import android.view.MotionEvent;
import android.view.View;

import com.pelronix.embedded.SubView.PxSubViewHD;

public final class PxTouchListener implements View.OnTouchListener {
    public final PxSubViewHD view;
    public final int kind;

    public PxTouchListener(PxSubViewHD view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return view.onTouch(event);
    }
}
