/*
 * What the MSDK API facade (MSDKLogin, MSDKWebView, MSDKTools, MSDKFriend) shares: the application
 * context (taken from the running app), the observers and the current login.
 */
package com.syrotro.gcloud.msdk.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.syrotro.gcloud.msdk.api.login.MSDKLoginObserver;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewObserver;

public final class MSDKCore {
    public static volatile MSDKLoginObserver loginObserver;
    public static volatile MSDKWebViewObserver webViewObserver;
    /** The login the core holds (null until a login succeeds, and after logout). */
    public static volatile MSDKLoginRet currentLogin;

    private MSDKCore() {}

    public static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The channel's app package: QQ and WeChat need theirs installed; other channels need none. */
    public static String channelPackage(String channel) {
        if ("QQ".equals(channel)) return "com.tencent.mobileqq";
        if ("WeChat".equals(channel)) return "com.tencent.mm";
        return null;
    }

    public static boolean isInstalled(String pkg) {
        Context ctx = context();
        if (pkg == null || ctx == null) return pkg == null;
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
