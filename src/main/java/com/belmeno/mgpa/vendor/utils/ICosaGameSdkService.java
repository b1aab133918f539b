/*
 * OPPO COSA's game SDK service (descriptor com.oplus.cosa.gamemanagersdk.ICosaGameSdkService),
 * client side.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICosaGameSdkService extends IInterface {
    String DESCRIPTOR = "com.oplus.cosa.gamemanagersdk.ICosaGameSdkService";

    String getVersion() throws RemoteException;

    String getCurrentPackage() throws RemoteException;

    String queryCosaInfo(String request) throws RemoteException;

    void updateGameInfo(String json) throws RemoteException;

    void refreshCallback() throws RemoteException;

    boolean registerCallback(ICosaCallbackStub callback) throws RemoteException;

    final class ICosaGameSdkServiceStub {
        public static final class Proxy implements ICosaGameSdkService {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getVersion() throws RemoteException {
                return BinderTransact.call(remote, DESCRIPTOR, 1);
            }

            @Override
            public String getCurrentPackage() throws RemoteException {
                return BinderTransact.call(remote, DESCRIPTOR, 2);
            }

            @Override
            public String queryCosaInfo(String request) throws RemoteException {
                return BinderTransact.call(remote, DESCRIPTOR, 3, request);
            }

            @Override
            public void updateGameInfo(String json) throws RemoteException {
                BinderTransact.call(remote, DESCRIPTOR, 4, json);
            }

            @Override
            public void refreshCallback() throws RemoteException {
                BinderTransact.call(remote, DESCRIPTOR, 5);
            }

            @Override
            public boolean registerCallback(ICosaCallbackStub callback) throws RemoteException {
                return "true".equals(BinderTransact.call(remote, DESCRIPTOR, 6, (Object) callback));
            }
        }
    }
}
