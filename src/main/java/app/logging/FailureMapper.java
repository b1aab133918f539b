/*
 * Logcat front of the push SDK code (tag "mcssdk").
 */
package app.logging;

import android.util.Log;

public final class FailureMapper {
    private static final String TAG = "mcssdk";

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /** Logs under TAG with the caller's sub-tag in front. */
    public static void debug(String subTag, String msg) {
        Log.d(TAG, subTag + ": " + msg);
    }
}
