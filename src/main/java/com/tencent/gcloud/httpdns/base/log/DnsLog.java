/*
 * HttpDNS log front: formats a line and hands it to every registered ILogNode whose level passes.
 */
package com.tencent.gcloud.httpdns.base.log;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DnsLog {
    private static final String TAG = "HttpDns";
    private static final List<ILogNode> sNodes = new CopyOnWriteArrayList<>();
    private static volatile int sLevel = Log.INFO;

    public static void addLogNode(ILogNode node) {
        if (node != null && !sNodes.contains(node)) {
            sNodes.add(node);
        }
    }

    public static int getLogNodeListSize() {
        return sNodes.size();
    }

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    private static void log(int level, Throwable tr, String fmt, Object... args) {
        if (level < sLevel || sNodes.isEmpty()) {
            return;
        }
        String text = fmt;
        if (fmt != null && args != null && args.length > 0) {
            try {
                text = String.format(Locale.US, fmt, args);
            } catch (Exception e) {
                text = fmt;
            }
        }
        for (ILogNode node : sNodes) {
            node.println(level, TAG, text, tr);
        }
    }

    public static void d(String fmt, Object... args) { log(Log.DEBUG, null, fmt, args); }
    public static void i(String fmt, Object... args) { log(Log.INFO, null, fmt, args); }
    public static void w(String fmt, Object... args) { log(Log.WARN, null, fmt, args); }
    public static void w(Throwable tr, String fmt, Object... args) { log(Log.WARN, tr, fmt, args); }
    public static void e(String fmt, Object... args) { log(Log.ERROR, null, fmt, args); }
    public static void e(Throwable tr, String fmt, Object... args) { log(Log.ERROR, tr, fmt, args); }
}
