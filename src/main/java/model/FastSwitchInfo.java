/*
 * A fast-switch request or notification exchanged with the MediaTek network policy service:
 * network type, action and the values of the action, with a Bundle of extras.
 */
package model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class FastSwitchInfo implements Parcelable {
    public int net;
    public int action;
    public int state;
    public int sensitivity;
    public int localLinkQuality;
    public int fullLinkQuality;
    public Bundle extras;

    public FastSwitchInfo(int net, int action, Bundle extras) {
        this.net = net;
        this.action = action;
        this.extras = extras;
    }

    public static final Creator<FastSwitchInfo> CREATOR = new Creator<FastSwitchInfo>() {
        @Override
        public FastSwitchInfo createFromParcel(Parcel in) {
            FastSwitchInfo info = new FastSwitchInfo(in.readInt(), in.readInt(), null);
            info.state = in.readInt();
            info.sensitivity = in.readInt();
            info.localLinkQuality = in.readInt();
            info.fullLinkQuality = in.readInt();
            info.extras = in.readBundle(FastSwitchInfo.class.getClassLoader());
            return info;
        }

        @Override
        public FastSwitchInfo[] newArray(int size) {
            return new FastSwitchInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(net);
        out.writeInt(action);
        out.writeInt(state);
        out.writeInt(sensitivity);
        out.writeInt(localLinkQuality);
        out.writeInt(fullLinkQuality);
        out.writeBundle(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
