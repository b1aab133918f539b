/*
 * Base of the safe-parcel records: no file descriptors inside.
 */
package app.parcel;

import android.os.Parcelable;

public abstract class BaseParcelable implements Parcelable {
    /** The argument is the record's content flags (0 for all of them). */
    protected BaseParcelable(int contentFlags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
