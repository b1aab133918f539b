/*
 * Display size helper for windows older than API 30.
 */
package fold;

import android.graphics.Point;
import android.view.Display;

public final class EmbedView {
    private EmbedView() {
    }

    @SuppressWarnings("deprecation")
    public static Point realSize(Display display) {
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }
}
