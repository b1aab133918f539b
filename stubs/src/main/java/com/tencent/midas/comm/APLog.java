// Stand-in for the Midas SDK log (com.tencent.midas.comm.APLog).
package com.tencent.midas.comm;

import android.util.Log;

public final class APLog {
    private APLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
