package com.mediatek.networkpolicymanager.sdk;

import android.os.IInterface;

/** The "JXNetworkPolicyService" system service (com.mediatek.networkpolicymanager.INetworkPolicyService). */
public interface NetworkPolicyService extends IInterface {
}
