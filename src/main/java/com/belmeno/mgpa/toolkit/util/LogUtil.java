/*
 * The SDK's logger: tagged d/i/w/e lines always go out, formatted debug lines only while the
 * local config turns debug logging on.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

import com.belmeno.mgpa.gradish.CloudConstants;
import com.belmeno.mgpa.gradish.SdkConfig;

public final class LogUtil {
    private static final String TAG = CloudConstants.APP_PREFIX;

    private static String format(String format, Object... args) {
        return args == null || args.length == 0 ? format : String.format(format, args);
    }

    public static boolean isDebugLogOpen() {
        return SdkConfig.INSTANCE.isSdkEnabled();
    }

    public static void debug(String format, Object... args) {
        if (isDebugLogOpen()) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void print(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
