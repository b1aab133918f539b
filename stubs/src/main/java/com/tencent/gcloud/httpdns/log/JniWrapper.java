/*
 * Stand-in for the GCloud log native library front: lines at or above the set level go to logcat.
 */
package com.tencent.gcloud.httpdns.log;

import android.util.Log;

final class JniWrapper {
    private static final int[] PRIORITY = {Log.DEBUG, Log.INFO, Log.WARN, Log.INFO, Log.ERROR};
    private static volatile int sLevel = GCloudLog.LOG_LEVEL_DEBUG;

    static void setLogLevel(int level) {
        sLevel = level;
    }

    static void logWrite2(int level, String log) {
        if (level >= sLevel && level < PRIORITY.length) {
            Log.println(PRIORITY[level], "GCloud", log);
        }
    }
}
