/*
 * Root configuration record nested in ConnectionParams (written as an empty safe-parcel object).
 */
package connection.service;

import android.os.Parcel;

import app.parcel.BaseParcelable;
import app.util.CommonUtils;

public final class ConnectionConfig extends BaseParcelable {
    public ConnectionConfig() {
        super(0);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        CommonUtils.endParcelHeader(parcel, CommonUtils.beginParcelHeader(parcel, 20293));
    }
}
