/*
 * OPPO's "oiface" system service (descriptor com.oppo.oiface.IOIfaceService), client side.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOIfaceService extends IInterface {
    String DESCRIPTOR = "com.oppo.oiface.IOIfaceService";

    void addCallback(IBinder callback) throws RemoteException;

    String currentPackage() throws RemoteException;

    String getSdkVersion() throws RemoteException;

    String getSupportStrategy() throws RemoteException;

    String getSystemData(String request) throws RemoteException;

    void updateGameInfo(String json) throws RemoteException;

    final class Stub {
        public static final class Proxy implements IOIfaceService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void addCallback(IBinder callback) throws RemoteException {
                BinderTransact.call(remote, DESCRIPTOR, 1, callback);
            }

            @Override
            public String currentPackage() throws RemoteException {
                return BinderTransact.call(remote, DESCRIPTOR, 2);
            }

            @Override
            public String getSdkVersion() throws RemoteException {
                return BinderTransact.call(remote, DESCRIPTOR, 3);
            }

            @Override
            public String getSupportStrategy() throws RemoteException {
                return BinderTransact.call(remote, DESCRIPTOR, 4);
            }

            @Override
            public String getSystemData(String request) throws RemoteException {
                return BinderTransact.call(remote, DESCRIPTOR, 5, request);
            }

            @Override
            public void updateGameInfo(String json) throws RemoteException {
                BinderTransact.call(remote, DESCRIPTOR, 6, json);
            }
        }
    }
}
