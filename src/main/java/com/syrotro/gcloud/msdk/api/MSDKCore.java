/*
 * What the MSDK API facade (MSDKLogin, MSDKWebView, MSDKTools, MSDKFriend) and the channel modules
 * share: the application context (taken from the running app), the observers and the current login
 * (kept in the app's preferences too, so it outlives the process).
 */
package com.syrotro.gcloud.msdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.syrotro.gcloud.msdk.api.login.MSDKLoginObserver;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewObserver;

import org.json.JSONException;

public final class MSDKCore {
    public static volatile MSDKLoginObserver loginObserver;
    public static volatile MSDKWebViewObserver webViewObserver;
    /** The login the core holds (null until a login succeeds, and after logout). */
    public static volatile MSDKLoginRet currentLogin;
    private static final String PREFS = "msdk_login", KEY_LOGIN = "login";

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

    /** The current login, read back from the app's preferences once the process has lost it; null when none. */
    public static MSDKLoginRet savedLogin() {
        MSDKLoginRet ret = currentLogin;
        SharedPreferences prefs = prefs();
        String json = ret != null || prefs == null ? null : prefs.getString(KEY_LOGIN, null);
        if (json == null) return ret;
        try {
            return currentLogin = new MSDKLoginRet(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A channel's login answer: a success becomes the current login, and every answer goes to the observer. */
    public static void reportLogin(MSDKLoginRet ret) {
        SharedPreferences prefs = prefs();
        if (ret.retCode == 0) {
            currentLogin = ret;
            try {
                if (prefs != null) prefs.edit().putString(KEY_LOGIN, ret.toJSONString()).apply();
            } catch (JSONException e) {
                // kept in memory only
            }
        }
        MSDKLoginObserver observer = loginObserver;
        if (observer != null) observer.onLoginRetNotify(ret);
    }

    public static void clearLogin() {
        currentLogin = null;
        SharedPreferences prefs = prefs();
        if (prefs != null) prefs.edit().remove(KEY_LOGIN).apply();
    }

    private static SharedPreferences prefs() {
        Context ctx = context();
        return ctx == null ? null : ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
