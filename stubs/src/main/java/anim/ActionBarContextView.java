/*
 * Stand-in for AppCompat's renamed ActionBarContextView accessors: a shows the bar, b applies the
 * final visibility, f is the running visibility animation.
 */
package anim;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ActionBarContextView extends FrameLayout {
    public Object f;

    public ActionBarContextView(Context context) {
        super(context);
    }

    public static void a(ActionBarContextView view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void b(ActionBarContextView view, int visibility) {
        view.setVisibility(visibility);
    }
}
