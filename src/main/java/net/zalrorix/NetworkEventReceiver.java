/*
 * One BroadcastReceiver class serves three roles, chosen by the eventType fixed at construction.
 * Type 0 logs the network change. When HttpDnsConfig allows it, type 0 also clears the shared
 * DnsCache and schedules an i_2 task on the common executor. Type 1 forwards the thermal level to
 * the ThermalControl listener. Any other type forwards a key/value pair to the system callback
 * listener. Each forward happens only if that listener is set and its enabled flag is on. All
 * listeners and flags are static state read on every broadcast.
 */
package net.zalrorix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelronix.embedded.EmbedTask;

import httpdns.HttpDnsLogger;
import httpdns.config.HttpDnsConfig;

import thermal.ThermalControl;

import net.executor.DnsExecutors;

public final class NetworkEventReceiver extends BroadcastReceiver {
    public final int eventType;

    public NetworkEventReceiver(int i) {
        this.eventType = i;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // 0: network changes, 1: thermal level changes, otherwise: system callbacks.
        switch (this.eventType) {
            case 0:
                HttpDnsLogger.debug("Network change.");
                if (HttpDnsConfig.cleanCacheOnNetworkChange) {
                    HttpDnsLogger.debug("Cache clean.");
                    // The cache is cleared on the broadcast thread before the follow-up task is
                    // queued, so lookups after this point miss the cache.
                    DnsCache.dnsCache.clear();
                    DnsExecutors.commonExecutor.execute(new EmbedTask(7));
                    return;
                }
                return;
            case 1:
                // Null intents and any other action are ignored silently.
                if (intent != null && "action_thermal_control_change".equals(intent.getAction())) {
                    // A missing "cur_level" extra reads as level 0.
                    int intExtra = intent.getIntExtra("cur_level", 0);
                    if (ThermalControl.thermalCallback != null && ThermalControl.registered) {
                        ThermalControl.thermalCallback.onThermalControlChanged(intExtra);
                        return;
                    }
                    return;
                }
                return;
            default:
                if (intent != null && "action_system_callback".equals(intent.getAction())) {
                    // Missing extras arrive as null key or value; they are passed to the listener
                    // as they are.
                    String stringExtra = intent.getStringExtra("system_callback_key");
                    String stringExtra2 = intent.getStringExtra("system_callback_value");
                    if (ThermalControl.callback != null && ThermalControl.systemRegistered) {
                        ThermalControl.callback.systemCallback(stringExtra, stringExtra2);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
