/*
 * The standard vendor binder service (descriptor com.belmeno.mgpa.vendor.IStandardBinder, v1 and
 * v2 alike), client side.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.IBinder;
import android.os.RemoteException;

public final class StandardBinderService {
    static final String DESCRIPTOR = "com.belmeno.mgpa.vendor.IStandardBinder";
    private final IBinder remote;

    public StandardBinderService(IBinder remote) {
        this.remote = remote;
    }

    /** 0 supported, 1 auth failed, -1 not supported. */
    public int getSupportState() throws RemoteException {
        String state = BinderTransact.call(remote, DESCRIPTOR, 1);
        try {
            return state == null ? -1 : Integer.parseInt(state);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getSupportStrategy() throws RemoteException {
        return BinderTransact.call(remote, DESCRIPTOR, 2);
    }

    public String getSystemData(int key, String extra) throws RemoteException {
        return BinderTransact.call(remote, DESCRIPTOR, 3, key, extra);
    }

    public void updateGameInfo(String json) throws RemoteException {
        BinderTransact.call(remote, DESCRIPTOR, 4, json);
    }

    public void registerCallback(BinderCallbacks.SystemCallback callback) throws RemoteException {
        BinderTransact.call(remote, DESCRIPTOR, 5, callback);
    }
}
