/*
 * Client proxy of the network policy service: transaction 1 reads the fast-switch state
 * (version), transaction 2 applies a FastSwitchInfo and returns the service's int.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import model.FastSwitchInfo;

public final class NetworkPolicyServiceProxy implements NetworkPolicyService {
    static final String DESCRIPTOR = "com.mediatek.networkpolicymanager.INetworkPolicyService";
    public final IBinder remote;

    public NetworkPolicyServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public int getFastSwitchState() throws RemoteException {
        return transact(1, null);
    }

    public int applyPolicy(FastSwitchInfo info) throws RemoteException {
        return transact(2, info);
    }

    private int transact(int code, FastSwitchInfo info) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (info != null) {
                data.writeInt(1);
                info.writeToParcel(data, 0);
            }
            if (!remote.transact(code, data, reply, 0)) {
                return NetworkPolicyServiceStub.fallbackCode;
            }
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
