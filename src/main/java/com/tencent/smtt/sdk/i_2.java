/*
 * TBS SDK state (QbSdk's body): s_2 holds the settings the app passes in; p tells the pre-init
 * callback that the core is ready. No X5 core ships with this app, so the view init reports false
 * (the system WebView is used).
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class i_2 {
    public static Map<String, Object> s_2;

    public static void p(Context context, final h_2 callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }
}
