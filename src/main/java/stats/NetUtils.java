package stats;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class NetUtils {
    private NetUtils() {
    }

    /** The value URL-encoded times times (3 for a record's |8 field nested in two query levels). */
    public static String encodeParam(int times, String value) {
        String out = value == null ? "" : value;
        try {
            for (int i = 0; i < times; i++) {
                out = URLEncoder.encode(out, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            return value;
        }
        return out;
    }

    /** True for an IPv4 or IPv6 literal (no DNS lookup). */
    public static boolean isIpAddress(String host) {
        return host != null && (host.matches("\\d{1,3}(\\.\\d{1,3}){3}") || host.contains(":"));
    }

    /** 1000 on a connected wifi network, 1001 on another connected network, 0 when not connected. */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1000 : 1001;
    }
}
