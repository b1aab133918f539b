/*
 * Stand-in for the TBS SDK entry QbSdk over the project's i_2: n starts the pre-init (v_2.j), whose
 * callback is told that no X5 core is used.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk extends i_2 {
    public interface PreInitCallback extends h_2 {
    }

    public static void n(Context context, PreInitCallback callback) {
        v_2.j(context, callback);
    }

    public static void forceSysWebView() {
        settings().put("force_sys_webview", true);
    }

    public static void canGetSubscriberId(boolean allowed) {
        settings().put("can_get_subscriber_id", allowed);
    }

    private static java.util.Map<String, Object> settings() {
        if (s_2 == null) s_2 = new java.util.HashMap<>();
        return s_2;
    }
}
