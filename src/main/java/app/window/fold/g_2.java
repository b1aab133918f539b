package app.window.fold;

import java.util.ArrayList;

/** The window info tracker for a context. Without window extensions no display features are reported. */
public final class g_2 {
    public static b_2 a(android.content.Context context) {
        return activity -> new k_2(new ArrayList<>());
    }
}
