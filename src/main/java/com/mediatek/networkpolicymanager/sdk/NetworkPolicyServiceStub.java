package com.mediatek.networkpolicymanager.sdk;

import android.os.IBinder;
import android.os.IInterface;

/** Wraps the service binder: a local implementation if the binder has one, else a proxy. */
public final class NetworkPolicyServiceStub {
    /** What a transaction the service does not know answers. */
    public static int fallbackCode = 0;

    public static NetworkPolicyService asInterface(IBinder binder) {
        IInterface local = binder.queryLocalInterface(NetworkPolicyServiceProxy.DESCRIPTOR);
        return local instanceof NetworkPolicyService ? (NetworkPolicyService) local : new NetworkPolicyServiceProxy(binder);
    }
}
