/*
 * Stand-in for the CrashSight SDK's internal logger (tag "CrashSight"); debug takes a format.
 */
package com.dravovik.crashsight.proguard;

import android.util.Log;

public final class Logger2 {
    private static final String TAG = "CrashSight";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void warn(Throwable t) {
        Log.w(TAG, t);
    }

    public static void exception(Throwable t) {
        Log.e(TAG, "", t);
    }
}
