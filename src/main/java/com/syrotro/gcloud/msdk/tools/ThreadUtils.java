/* Runs work on the app's main thread: the plugin routers post their plugin calls through it. */
package com.syrotro.gcloud.msdk.tools;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtils() {}

    public static void runOnMainThread(Runnable task) {
        MAIN.post(task);
    }
}
