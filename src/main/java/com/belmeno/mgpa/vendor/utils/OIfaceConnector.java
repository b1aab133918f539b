/*
 * The oiface connection: the service proxy, the bind listener and the callback binder the
 * service calls back on (code 1: a JSON notice).
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.Parcel;

public final class OIfaceConnector {
    public IOIfaceService service;
    public ServiceBindListener listener;
    public volatile OIfaceCallback callback;
    public final Binder callbackStub = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code != 1) {
                return false;
            }
            data.enforceInterface("com.oppo.oiface.IOIfaceCallback");
            OIfaceCallback cb = callback;
            if (cb != null) {
                cb.onCallback(data.readString());
            }
            return true;
        }
    };
}
