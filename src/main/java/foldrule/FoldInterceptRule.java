/*
 * Window bounds as given, handed out as a fresh Rect.
 */
package foldrule;

import android.graphics.Rect;

public final class FoldInterceptRule {
    private final Rect bounds;

    public FoldInterceptRule(Rect bounds) {
        this.bounds = new Rect(bounds);
    }

    public Rect toRect() {
        return new Rect(bounds);
    }
}
