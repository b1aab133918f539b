/*
 * The callback binder handed to COSA (descriptor com.oplus.cosa.gamemanagersdk.ICosaCallback):
 * code 1 delivers a JSON callback, code 2 an event answered with a string.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ICosaCallbackStub extends Binder {
    public static final String DESCRIPTOR = "com.oplus.cosa.gamemanagersdk.ICosaCallback";

    public abstract void callback(String json) throws RemoteException;

    public abstract String onEvent(String event) throws RemoteException;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == 1) {
            data.enforceInterface(DESCRIPTOR);
            callback(data.readString());
        } else if (code == 2) {
            data.enforceInterface(DESCRIPTOR);
            String answer = onEvent(data.readString());
            if (reply != null) {
                reply.writeNoException();
                reply.writeString(answer);
            }
            return true;
        } else {
            return super.onTransact(code, data, reply, flags);
        }
        if (reply != null) {
            reply.writeNoException();
        }
        return true;
    }
}
