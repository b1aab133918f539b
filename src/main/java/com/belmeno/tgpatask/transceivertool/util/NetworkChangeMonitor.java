package com.belmeno.tgpatask.transceivertool.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belmeno.tgpatask.TransceiverManager;

/** Keeps TransceiverManager's network type current while the worker runs. */
public class NetworkChangeMonitor {
    private static final NetworkChangeMonitor INSTANCE = new NetworkChangeMonitor();
    private BroadcastReceiver receiver = null;

    public static NetworkChangeMonitor getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public synchronized void register() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (context == null || receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                TransceiverManager.getInstance().refreshNetworkInfo();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void unregister() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
        }
        receiver = null;
    }
}
