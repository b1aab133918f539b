/*
 * Stand-in for the CrashSight SDK's debug switch and debug log.
 */
package com.dravovik.crashsight.proguard;

import android.util.Log;

public final class ConfigConstants {
    public static void debug(String msg) {
        Log.d("CrashSight", msg);
    }
}
