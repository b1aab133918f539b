/*
 * Sends log messages either to a proxy log tool installed with setProxy or, when none is set, to
 * Android's Log under a fixed tag. The proxy gets the tag joined onto the front of each message,
 * while Android Log gets the tag as a separate argument.
 */
package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

import com.belmeno.mgpa.vendor.IVendorBridge;

public class LogUtil {

    private static final String TAG = "VendorBridge";
    public static final boolean DEBUG = false;
    /**
     * Shared static proxy; null means every call falls back to android.util.Log.
     */
    private static IVendorBridge.LogTool logTool;

    public static void setProxy(IVendorBridge.LogTool logTool) {
        LogUtil.logTool = logTool;
    }

    public static void debug(String format, Object... args) {
        // Formatting happens before the proxy check, so both routes see the same text; the string
        // is parsed for % specifiers even when no args are passed.
        String message = String.format(format, args);
        if (logTool != null) {
            logTool.debug(TAG + ": " + message);
            return;
        }
        Log.d(TAG, message);
    }

    public static void error(String message) {
        if (logTool != null) {
            logTool.error(TAG + ": " + message);
            return;
        }

        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        if (logTool != null) {
            logTool.error(TAG + ": " + message + "\n" + Log.getStackTraceString(throwable));
            throwable.printStackTrace();
        } else {
            Log.e(TAG, message, throwable);
        }
    }

    public static void print(String format, Object... args) {
        String message = String.format(format, args);
        if (logTool != null) {
            logTool.print(TAG + ": " + message);
        } else {
            // default print
            Log.i(TAG, message);
        }

    }
}
