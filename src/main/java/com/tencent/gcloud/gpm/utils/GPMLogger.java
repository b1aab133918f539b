/*
 * Routes SDK log text to the native logger through GPMNativeHelper.nativeLogger with a numeric
 * level, and copies some of it to Android logcat under the GPMSDK tag. Two static flags control
 * output: verbose mode lets d() write to logcat, and debug mode lets dispatch() forward text to
 * the single registered observer. Every entry point drops a null message before doing anything
 * else.
 */
package com.tencent.gcloud.gpm.utils;

import android.util.Log;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.messageobserver.IMessageObserver;

import util.StringUtils;

public class GPMLogger {
    /**
     * Public and set only by enableDebugMode. Nothing here resets it, so once it is on, dispatch
     * forwards every non-null message for the rest of the process.
     */
    public static boolean sEnableDebugLog = false;
    private static boolean sVerboseMode = false;
    public static final String LOG_TAG = "GPMSDK";

    /**
     * These are the levels passed to the native logger. Higher numbers are more severe, and VITAL
     * ranks above ERROR.
     */
    public static final int VITAL = 5;
    public static final int ERROR = 4;
    public static final int WARN = 3;
    public static final int INFO = 2;
    public static final int VERBOSE = 1;

    /**
     * 监听日志回调
     */
    private static IMessageObserver sLogObserver;

    /**
     * When a throwable is given, its stack trace is appended after a newline. The text goes to the
     * observer only if one is registered; otherwise it is discarded.
     */
    private static void doObserver(int priority, String msg, Throwable tr) {
        if (tr != null) {
            msg = StringUtils.concatToBuilder(msg, "\n").append(Log.getStackTraceString(tr)).toString();
        }

        if (sLogObserver != null) {
            sLogObserver.onMessage(msg);
        }
    }

    public static void enableDebugMode() {
        sEnableDebugLog = true;
    }

    public static boolean isDebugMode() {
        return sEnableDebugLog;
    }

    public static void enableVerboseMode() {
        sVerboseMode = true;
    }

    /**
     * Debug text only ever reaches logcat, and only in verbose mode. It never goes to the native
     * logger.
     */
    public static void d(String msg) {
        if (msg == null) {
            return;
        }

        if (sVerboseMode) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Unlike d(String), this always sends to the native logger at VERBOSE, whatever the verbose
     * flag says. The text is msg, then a newline and a space, then the exception's message.
     */
    public static void d(Exception ex, String msg) {
        if (msg == null) {
            return;
        }

        if (sVerboseMode) {
            Log.d(LOG_TAG, msg);
        }
        GPMNativeHelper.nativeLogger(VERBOSE, StringUtils.concatToBuilder(msg, "\n ").append(ex.getMessage()).toString());
    }

    public static void i(String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(INFO, msg);
    }

    public static void i(Exception ex, String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(INFO, StringUtils.concatToBuilder(msg, "\n ").append(ex.getMessage()).toString());
    }

    public static void w(String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(WARN, msg);
    }

    public static void w(Exception ex, String msg) {
        if (msg == null) {
            return;
        }

        // Of the exception overloads, only this one also writes to logcat, and it does so
        // unconditionally.
        Log.w(LOG_TAG, msg);

        GPMNativeHelper.nativeLogger(WARN, msg + "\n " +ex.getMessage());
    }

    public static void e(String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(ERROR, msg);
    }

    public static void e(Exception ex, String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(ERROR, StringUtils.concatToBuilder(msg, "\n ").append(ex.getMessage()).toString());
    }

    public static void v(String msg) {
        if (msg == null) {
            return;
        }

        GPMNativeHelper.nativeLogger(VITAL, msg);
    }

    public static void dispatch(int code, String msg) {
        if (msg == null) {
            return;
        }

        if (sEnableDebugLog) {
            // For example, code 7 with "ok" becomes "[GPM]7__ok".
            doObserver(6, String.format("[GPM]%d__%s", code, msg).toString(), null);
        }
    }

    /**
     * The first observer set is kept, and later calls are ignored.
     */
    public static void setLogObserver(IMessageObserver logObserver) {
        if (sLogObserver == null) {
            sLogObserver = logObserver;
        }
    }
}
