/*
 * Stand-in for the CrashSight SDK's crash handler: k() is the ANR test, which here only logs that
 * it was asked for instead of blocking the main thread.
 */
package com.dravovik.crashsight.crashreport.crash;

import android.util.Log;

public final class c_2 {
    private static final c_2 instance = new c_2();

    public static c_2 a() {
        return instance;
    }

    public void k() {
        Log.w("[CrashSight]", "ANR test requested");
    }
}
