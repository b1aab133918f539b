/*
 * Cleans up after a listener whose process has died. RemoteCallbackList passes in the dead
 * listener and the pid cookie that addNosListener registered. Under stateLock it sends a cleanup
 * config request if startMonitor had stored a network type for that pid, then removes the listener
 * and pid entries from every shared map.
 */
package com.mediatek.networkpolicymanager.sdk;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteCallbackList;

import model.FastSwitchInfo;

public final class ListenerDeathList extends RemoteCallbackList {
    @Override
    public final void onCallbackDied(IInterface iInterface, Object obj) {
        NosListener nosListener = (NosListener) iInterface;
        synchronized (FastSwitchManager.stateLock) {
            Bundle bundle = new Bundle();
            bundle.putString("apkcapability", (String) FastSwitchManager.listenerCapabilityMap.get(nosListener));
            bundle.putString("apkpid", String.valueOf(FastSwitchManager.listenerPidMap.get(nosListener)));
            // listenerApidMap holds the uid stored by startMonitor; String.valueOf turns a missing
            // entry into "null" instead of failing.
            bundle.putString("apkuid", String.valueOf(FastSwitchManager.listenerApidMap.get((Integer) obj)));
            bundle.putString("interfacename", (String) FastSwitchManager.pidInterfaceNameMap.get((Integer) obj));
            bundle.putString("requestsource", "sdkprotect");
            // Only pids that called startMonitor have a network type, so only they trigger the
            // request with 6 marked "sdkprotect"; the stored type becomes its first argument.
            boolean containsKey = FastSwitchManager.listenerIfNameMap.get((Integer) obj) != null;
            if (containsKey) {
                FastSwitchManager.configFastSwitchInfo(new FastSwitchInfo((Integer) FastSwitchManager.listenerIfNameMap.get((Integer) obj), 6, bundle));
            }
            if (nosListener != null) {
                FastSwitchManager.listenerPidMap.remove(nosListener);
                FastSwitchManager.listenerCapabilityMap.remove(nosListener);
                FastSwitchManager.pendingListeners.remove(nosListener);
            }
            if (obj != null) {
                FastSwitchManager.listenerIfNameMap.remove((Integer) obj);
                FastSwitchManager.pidCapabilityMap.remove((Integer) obj);
                FastSwitchManager.pidInterfaceNameMap.remove((Integer) obj);
                FastSwitchManager.listenerApidMap.remove((Integer) obj);
            }
            // The sizes of all seven collections are logged so that leftover entries can be seen.
            FastSwitchManager.logInfo("onCallbackDied: SDK l-" + nosListener + ", pid-" + ((Integer) obj) + ", s-" + containsKey + ", size(" + FastSwitchManager.listenerPidMap.size() + "/" + FastSwitchManager.listenerCapabilityMap.size() + "/" + FastSwitchManager.listenerIfNameMap.size() + "/" + FastSwitchManager.listenerApidMap.size() + "/" + FastSwitchManager.pidCapabilityMap.size() + "/" + FastSwitchManager.pidInterfaceNameMap.size() + "/" + FastSwitchManager.pendingListeners.size() + ")");
        }
    }
}
