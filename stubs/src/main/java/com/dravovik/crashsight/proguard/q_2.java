/* Stand-in for CrashSight's logger: c() logs an info line. */
package com.dravovik.crashsight.proguard;

import android.util.Log;

public final class q_2 {
    private q_2() {
    }

    public static boolean c(String format, Object... args) {
        Log.i("CrashSight", args.length == 0 ? format : String.format(format, args));
        return true;
    }
}
