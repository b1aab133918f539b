package dnslog;

import android.util.Log;

/** HttpDNS logging. */
public final class DnsLog {
    private DnsLog() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
