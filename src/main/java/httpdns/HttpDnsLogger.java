/*
 * Logcat front of the HTTP DNS code (tag "HttpDns").
 */
package httpdns;

import android.util.Log;

public final class HttpDnsLogger {
    public static void debug(String format, Object... args) {
        Log.d("HttpDns", args.length == 0 ? format : String.format(format, args));
    }

    public static void log(int priority, Throwable error, String msg) {
        Log.println(priority, "HttpDns", error == null ? msg : msg + "\n" + Log.getStackTraceString(error));
    }
}
