/* Unhandled-key helper used by CommonUtils2's key dispatch below SDK 28. */
package viewcompat;

import android.view.KeyEvent;
import android.view.View;

import java.util.WeakHashMap;

import app.util.CommonUtils2;

public final class KeyEventHelper {
    /** Views that registered unhandled-key listeners. */
    public static final WeakHashMap<View, Boolean> viewTags = new WeakHashMap<>();

    private KeyEventHelper() {
    }

    /** Offers the event to the view recorded for its key code under the view's tag. */
    public static boolean dispatchUnhandled(View view, KeyEvent event) {
        return CommonUtils2.INSTANCE.handleUnhandledKeyEvent(view, event);
    }
}
