// Stand-in for the TPNS push SDK (com.tencent.android.tpush): its settings, kept in the app's preferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("tpns_stub", Context.MODE_PRIVATE);
    }

    public static void setAccessId(Context context, long accessId) {
        prefs(context).edit().putLong("accessId", accessId).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        prefs(context).edit().putString("accessKey", accessKey).apply();
    }

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).apply();
    }

    public static void enableOtherPush(Context context, boolean enable) {
        prefs(context).edit().putBoolean("otherPush", enable).apply();
    }

    /** The token of the last successful registration, or null. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }
}
