// Stand-in for the QQ OpenSDK entry class (com.tencent.tauth.Tencent).
package com.tencent.tauth;

import android.content.Context;

/** createInstance refuses until the user's permission grant is set, as the OpenSDK does. */
public final class Tencent {
    private static volatile boolean permissionGranted;

    private Tencent() {
    }

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context) {
        return createInstance(appId, context, null);
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        if (!permissionGranted || appId == null || appId.isEmpty() || context == null) return null;
        return new Tencent();
    }
}
