/*
 * Stand-in for the TPNS SDK's logger.
 */
package com.tencent.android.tpush.logging;

import android.util.Log;

public final class TLogger {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
