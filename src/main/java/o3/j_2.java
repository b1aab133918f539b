/*
 * A client bound to a context with its install reader (z0_2) and digest helper (c_2).
 */
package o3;

import android.content.Context;

public final class j_2 {
    public final Context context;
    public final Object reader;
    public final Object digest;

    public j_2(Context context, Object reader, Object digest) {
        this.context = context;
        this.reader = reader;
        this.digest = digest;
    }
}
