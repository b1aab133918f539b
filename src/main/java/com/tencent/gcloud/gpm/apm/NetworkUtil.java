package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.gcloud.gpm.utils.Pair;

public class NetworkUtil {
    /** Network type code and name: 0 none, 1 wifi, 2 2G, 3 3G, 4 4G, 5 5G, 6 other mobile, 7 ethernet. */
    public static Pair<Integer, String> getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return new Pair<Integer, String>(0, "none");
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI: return new Pair<Integer, String>(1, "wifi");
            case ConnectivityManager.TYPE_ETHERNET: return new Pair<Integer, String>(7, "ethernet");
            case ConnectivityManager.TYPE_MOBILE: break;
            default: return new Pair<Integer, String>(6, info.getTypeName());
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS: case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA: case TelephonyManager.NETWORK_TYPE_1xRTT:
                return new Pair<Integer, String>(2, "2G");
            case TelephonyManager.NETWORK_TYPE_UMTS: case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA: case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_0: case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return new Pair<Integer, String>(3, "3G");
            case TelephonyManager.NETWORK_TYPE_LTE: return new Pair<Integer, String>(4, "4G");
            case TelephonyManager.NETWORK_TYPE_NR: return new Pair<Integer, String>(5, "5G");
            default: return new Pair<Integer, String>(6, "mobile");
        }
    }
}
