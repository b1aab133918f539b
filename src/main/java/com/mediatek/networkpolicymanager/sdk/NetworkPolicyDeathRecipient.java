/*
 * Handles the death of the network policy service: under serviceLock it unlinks and drops the
 * cached proxy, then resets fast-switch state even when no proxy was cached.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.IBinder;

public final class NetworkPolicyDeathRecipient implements IBinder.DeathRecipient {
    @Override
    public final void binderDied() {
        synchronized (FastSwitchManager.serviceLock) {
            if (FastSwitchManager.service != null) {
                ((NetworkPolicyServiceProxy) FastSwitchManager.service).remote.unlinkToDeath(FastSwitchManager.deathRecipient, 0);
                FastSwitchManager.service = null;
            }
            FastSwitchManager.resetFastSwitch();
            FastSwitchManager.logError("resetNPService(): INetworkPolicyService died");
        }
    }
}
