/*
 * Reads the current window insets of an activity (API 30+).
 */
package windowrequest;

import android.app.Activity;
import android.graphics.Insets;
import android.view.WindowInsets;

import geometry.InsetValues;
import insets.InsetsSnapshot;

public final class WindowAppRequest {
    public static final WindowAppRequest INSTANCE = new WindowAppRequest();

    private WindowAppRequest() {
    }

    public InsetsSnapshot currentInsets(Activity activity) {
        WindowInsets insets = activity.getWindowManager().getCurrentWindowMetrics().getWindowInsets();
        return new InsetsSnapshot(typeMask -> {
            Insets i = insets.getInsets(typeMask);
            return new InsetValues(i.left, i.top, i.right, i.bottom);
        });
    }
}
