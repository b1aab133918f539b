/*
 * Parcelable value holding a config, two flags, a mode and two optional int arrays. writeToParcel
 * lays them out as numbered fields inside one enclosing header, so any reader must use the same
 * field numbers.
 */
package connection.service;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.parcel.BaseParcelable;
import app.util.CommonUtils;

public final class ConnectionParams extends BaseParcelable {
    @NonNull
    public static final Parcelable.Creator<ConnectionParams> CREATOR;

    static {
        CREATOR = new ParcelableFactory(4);
    }

    public final ConnectionConfig config;
    public final boolean enabled;
    public final boolean secure;
    public final int[] ids;
    public final int mode;
    public final int[] extraIds;

    public ConnectionParams(ConnectionConfig config, boolean enabled, boolean secure, int[] ids, int mode, int[] extraIds) {
        super(0);
        this.config = config;
        this.enabled = enabled;
        this.secure = secure;
        this.ids = ids;
        this.mode = mode;
        this.extraIds = extraIds;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int parcelFlags) {
        int dataPosition = CommonUtils.beginParcelHeader(parcel, 20293);
        CommonUtils.writeParcelable(parcel, 1, this.config, parcelFlags);
        // Each fixed-size field is tagged with its number and payload size, 4 here because the
        // boolean is written as int 1 or 0.
        CommonUtils.writeShortPair(parcel, 2, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        CommonUtils.writeShortPair(parcel, 3, 4);
        parcel.writeInt(this.secure ? 1 : 0);
        // A null array is left out entirely rather than written empty; with ids null and extraIds
        // set, the parcel carries fields 1, 2, 3, 5 and 6.
        if (this.ids != null) {
            int idsPosition = CommonUtils.beginParcelHeader(parcel, 4);
            parcel.writeIntArray(this.ids);
            CommonUtils.endParcelHeader(parcel, idsPosition);
        }
        CommonUtils.writeShortPair(parcel, 5, 4);
        parcel.writeInt(this.mode);
        if (this.extraIds != null) {
            int extraIdsPosition = CommonUtils.beginParcelHeader(parcel, 6);
            parcel.writeIntArray(this.extraIds);
            CommonUtils.endParcelHeader(parcel, extraIdsPosition);
        }
        // Closes the enclosing header with the position returned when it was opened; the nested
        // array blocks are already closed by this point.
        CommonUtils.endParcelHeader(parcel, dataPosition);
    }
}
