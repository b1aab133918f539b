/*
 * Context-bound helper of the kind-6 instance: the application context and a mode.
 */
package extraction;

import android.content.Context;

public final class ContextHelper {
    public final Context context;
    public final int mode;

    public ContextHelper(Context context, int mode) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mode = mode;
    }
}
