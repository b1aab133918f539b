/* Server time: the offset from the local clock, taken at the middle of the get_info request. */
package com.syrotro.gcloud.msdk.popup.utils;

public final class TimeUtils {
    private static long requestStart;
    private static long serverOffset;

    private TimeUtils() {}

    public static synchronized void initStart() {
        requestStart = System.currentTimeMillis();
    }

    /** serverTimeMs: the server's time in its reply; 0 (no reply) keeps the last offset. */
    public static synchronized void initEnd(long serverTimeMs) {
        if (serverTimeMs <= 0) return;
        long now = System.currentTimeMillis();
        serverOffset = serverTimeMs - (requestStart + now) / 2;
    }
}
