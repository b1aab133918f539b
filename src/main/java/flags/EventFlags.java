package flags;

import android.util.SparseBooleanArray;

/** The set of event keys that occurred, as a sparse set of flags. */
public final class EventFlags {
    public final SparseBooleanArray flags;

    public EventFlags(SparseBooleanArray flags) {
        this.flags = flags;
    }
}
