/* Java logging for MSDK when the native log is not ready. */
package com.syrotro.gcloud.msdk.pelronix.core.log;

import android.util.Log;

public final class MSDKPIXLogger {
    private static final String TAG = "MSDKPIX";

    private MSDKPIXLogger() {}

    private static String line(String tag, String msg) {
        return tag == null || tag.isEmpty() ? String.valueOf(msg) : "[" + tag + "] " + msg;
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, line(tag, msg));
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, line(tag, msg));
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, line(tag, msg));
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, line(tag, msg));
    }
}
