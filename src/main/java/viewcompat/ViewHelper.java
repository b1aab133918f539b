package viewcompat;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import java.util.WeakHashMap;

/** View compat helpers. */
public final class ViewHelper {
    public static final WeakHashMap<View, ViewPropertyAnimatorCompat> animatorMap = new WeakHashMap<>();

    private ViewHelper() {
    }

    public static ViewPropertyAnimatorCompat animate(View view) {
        ViewPropertyAnimatorCompat a = animatorMap.get(view);
        if (a == null) {
            a = ViewCompat.animate(view);
            animatorMap.put(view, a);
        }
        return a;
    }
}
