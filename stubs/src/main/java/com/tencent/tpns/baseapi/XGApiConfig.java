// Stand-in for the TPNS push SDK (com.tencent.tpns.baseapi): the server cluster settings.
package com.tencent.tpns.baseapi;

import android.content.Context;

public class XGApiConfig {
    private static void put(Context context, String key, String value) {
        context.getApplicationContext().getSharedPreferences("tpns_stub", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static void setServerSuffix(Context context, String suffix) {
        put(context, "serverSuffix", suffix);
    }

    public static void setGuidServerAddr(Context context, String addr) {
        put(context, "guidServer", addr);
    }

    public static void setStatServerAddr(Context context, String addr) {
        put(context, "statServer", addr);
    }

    public static void setErrCodeServerAddr(Context context, String addr) {
        put(context, "errCodeServer", addr);
    }
}
