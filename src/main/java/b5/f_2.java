/*
 * A context-bound helper of the given kind.
 */
package b5;

import android.content.Context;

public final class f_2 {
    public final Context context;
    public final int kind;

    public f_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
