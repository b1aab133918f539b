/*
 * Current network of the device: a name for reports and a code for comparisons
 * (0 none, 1 wifi, 2 cellular, 3 other).
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.gcloud.httpdns.core.HttpDnsManager;

public final class DeviceUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_CELLULAR = 2;
    public static final int NETWORK_OTHER = 3;

    public static int getNetworkTypeCode(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NETWORK_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return NETWORK_CELLULAR;
                default:
                    return NETWORK_OTHER;
            }
        } catch (Exception e) {
            return NETWORK_NONE;
        }
    }

    public static String getNetworkType(Context context) {
        switch (getNetworkTypeCode(context)) {
            case NETWORK_WIFI:
                return HttpDnsManager.WIFI;
            case NETWORK_CELLULAR:
                return HttpDnsManager.CELLULAR;
            case NETWORK_NONE:
                return "none";
            default:
                return "unknown";
        }
    }
}
