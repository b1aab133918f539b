/*
 * Sends error logs to the logger installed through setLogger, or to android.util.Log when none is
 * set.
 */
package com.tencent.rdelivery.reshub.util;

import android.util.Log;

public class PatchLog {
    public interface Logger {
        void e(String tag, String information, Throwable exception);
    }

    private static Logger logger;

    public static void e(String tag, String information, Throwable exception) {
        // The field is read once so that a concurrent setLogger(null) cannot cause a call on null.
        Logger current = logger;
        if (current != null) {
            current.e(tag, information, exception);
        } else {
            Log.e(tag, information, exception);
        }
    }

    public static void setLogger(Logger customLogger) {
        logger = customLogger;
    }
}
