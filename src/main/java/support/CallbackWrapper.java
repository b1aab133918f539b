package support;

import android.content.Context;
import android.view.ActionMode;

import actionmode.SupportActionMode;
import androidx.appcompat.view.SupportActionModeWrapper;
import arrays.ArrayKeyMap;

/** Wraps a framework ActionMode.Callback for AppCompat action modes, reusing mode and menu wrappers. */
public final class CallbackWrapper {
    public final Context context;
    public final ActionMode.Callback callback;
    public final ArrayKeyMap<Object, Object> menus = new ArrayKeyMap<>();
    private final ArrayKeyMap<SupportActionMode, ActionMode> modes = new ArrayKeyMap<>();

    public CallbackWrapper(Context context, ActionMode.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public ActionMode wrapMode(SupportActionMode mode) {
        ActionMode w = modes.get(mode);
        if (w == null) {
            w = new SupportActionModeWrapper(context, mode);
            modes.put(mode, w);
        }
        return w;
    }
}
