/*
 * Stand-in for the Centauri SDK's purchase restore: i() loads the cached orders (none here, nothing
 * was paid), h() finishes by reporting the outcome through callbackOut.
 */
package com.centauri.oversea.business;

import android.content.Context;

public class CTIBaseRestore {
    public static void i(CTIBaseRestore restore, Context context) {
    }

    public static void h(CTIBaseRestore restore, Context context) {
        restore.callbackOut(0, "no purchase to restore");
    }

    /** The outcome has no listener in this stand-in. */
    public void callbackOut(int code, String message) {
    }
}
