package com.tencent.gcloud.gpm.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.gcloud.gpm.apm.ActivityStatusChangedInterface;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

/** Reports the connected Wi-Fi link (signal, link speed, band) on demand and on each return to the foreground. */
public class WifiScanner implements ActivityStatusChangedInterface {
    private final Context mContext;
    private final APMCCStrategy mStrategy;

    public WifiScanner(Context context, APMCCStrategy strategy) {
        mContext = context;
        mStrategy = strategy;
    }

    /** Sends nothing when Wi-Fi is off or not connected. */
    public void ScanWifi() {
        if (!mStrategy.isFeatureEnabled("WIFI_SCAN")) return;
        WifiManager wm = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null || !wm.isWifiEnabled() ? null : wm.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1) return;
        GPMNativeHelper.postWifiInfo(info.getRssi(), info.getLinkSpeed(), info.getFrequency());
    }

    @Override
    public void onActivityStatusChanged(boolean foreground) {
        if (foreground) ScanWifi();
    }
}
