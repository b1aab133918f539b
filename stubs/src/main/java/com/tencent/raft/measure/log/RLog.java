/*
 * Stand-in for RAFT's logger.
 */
package com.tencent.raft.measure.log;

import android.util.Log;

public final class RLog {
    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }
}
