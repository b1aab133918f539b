/*
 * Reads a typed object written with a presence int before it.
 */
package app.ipc;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelReader {
    public static Object readTypedObject(Parcel parcel, Parcelable.Creator creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
