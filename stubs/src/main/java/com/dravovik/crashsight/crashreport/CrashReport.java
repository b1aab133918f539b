/*
 * Stand-in for the CrashSight SDK's reporting front: initCrashReport marks the SDK started, and
 * postException records a reported exception to the log instead of uploading it.
 */
package com.dravovik.crashsight.crashreport;

import android.util.Log;

import java.util.Map;

public final class CrashReport {
    public static void postException(int category, String errorType, String errorMsg, String stack,
            Map<String, String> extraInfo, int dumpType, String attachment) {
        Log.w("[CrashSight]", "postException category=" + category + " type=" + errorType + " msg=" + errorMsg
                + " stack=" + stack + " dumpType=" + dumpType);
    }
}
