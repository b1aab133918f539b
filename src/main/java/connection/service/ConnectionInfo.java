/*
 * Parcelable record of nine values (major, minor, patch, two times, name, label, flags and count)
 * written as numbered fields 1 to 9 inside one enclosing header.
 */
package connection.service;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.parcel.BaseParcelable;
import app.util.CommonUtils;

public final class ConnectionInfo extends BaseParcelable {
    @NonNull
    public static final Parcelable.Creator<ConnectionInfo> CREATOR;

    static {
        CREATOR = new ParcelableFactory(1);
    }

    public final int major;
    public final int minor;
    public final long endTime;
    public final int patch;
    public final long startTime;
    public final String label;
    public final String name;
    public final int flags;
    public final int count;

    /**
     * Parameter order matches the field numbers used in writeToParcel, not the order in which the
     * fields are declared.
     */
    public ConnectionInfo(int major, int minor, int patch, long startTime, long endTime, String name, String label, int flags, int count) {
        super(0);
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.startTime = startTime;
        this.endTime = endTime;
        this.name = name;
        this.label = label;
        this.flags = flags;
        this.count = count;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelFlags) {
        int dataPosition = CommonUtils.beginParcelHeader(parcel, 20293);
        // Each primitive is preceded by its field number and payload size: 4 ahead of writeInt and
        // 8 ahead of writeLong.
        CommonUtils.writeShortPair(parcel, 1, 4);
        parcel.writeInt(this.major);
        CommonUtils.writeShortPair(parcel, 2, 4);
        parcel.writeInt(this.minor);
        CommonUtils.writeShortPair(parcel, 3, 4);
        parcel.writeInt(this.patch);
        CommonUtils.writeShortPair(parcel, 4, 8);
        parcel.writeLong(this.startTime);
        CommonUtils.writeShortPair(parcel, 5, 8);
        parcel.writeLong(this.endTime);
        // Strings go through their own helper instead of a number-and-size pair, since their
        // length varies.
        CommonUtils.writeParcelString(parcel, 6, this.name);
        CommonUtils.writeParcelString(parcel, 7, this.label);
        CommonUtils.writeShortPair(parcel, 8, 4);
        parcel.writeInt(this.flags);
        CommonUtils.writeShortPair(parcel, 9, 4);
        parcel.writeInt(this.count);
        // Closes the enclosing header with the position returned at the start; every field has to
        // be written between these two calls.
        CommonUtils.endParcelHeader(parcel, dataPosition);
    }
}
