/*
 * IP literal checks and the app's bundle id for HttpDNS.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import java.util.regex.Pattern;

public final class HttpDnsUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern IPV6 = Pattern.compile("^[0-9a-fA-F:]*:[0-9a-fA-F:.]*$");

    public static boolean isIpv4(String s) {
        return s != null && IPV4.matcher(s).matches();
    }

    public static boolean isIpv6(String s) {
        return s != null && s.indexOf(':') >= 0 && IPV6.matcher(s).matches();
    }

    public static boolean isIp(String s) {
        return isIpv4(s) || isIpv6(s);
    }

    public static String getBundleId(Context context) {
        return context == null ? "" : context.getPackageName();
    }
}
