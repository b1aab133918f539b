/*
 * MSDK login API facade. The Guest channel logs in at once with a device-scoped id; QQ and WeChat
 * hand over to their installed app (their answer comes back through that app), or fail when the
 * app is absent. Results reach the observer set with setLoginObserver.
 */
package com.syrotro.gcloud.msdk.api.login;

import android.content.Context;
import android.content.Intent;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.MSDKRet;

import java.util.UUID;

public final class MSDKLogin {
    static final int LOGIN = 111, AUTO_LOGIN = 112, QR_LOGIN = 114, LOGOUT = 117;
    static final int NO_LOGIN = 1001, APP_NOT_INSTALLED = 15;

    private MSDKLogin() {}

    public static void setLoginObserver(MSDKLoginObserver observer) {
        MSDKCore.loginObserver = observer;
    }

    public static MSDKLoginRet getLoginRet() {
        return MSDKCore.currentLogin;
    }

    public static void login(String channel, String permissions, String subChannel, String extraJson) {
        start(LOGIN, channel, true);
    }

    public static void QRLogin(String channel, String permissions, String subChannel, String extraJson) {
        start(QR_LOGIN, channel, false);
    }

    public static void autoLogin() {
        MSDKLoginRet current = MSDKCore.currentLogin;
        notifyLogin(current != null ? current : new MSDKLoginRet(AUTO_LOGIN, NO_LOGIN));
    }

    public static void logout(String channel, String subChannel, boolean silent) {
        MSDKLoginRet current = MSDKCore.currentLogin;
        if (current != null && (channel == null || channel.isEmpty() || channel.equals(current.channel))) {
            MSDKCore.currentLogin = null;
        }
        MSDKLoginObserver observer = MSDKCore.loginObserver;
        if (observer != null && !silent) observer.onBaseRetNotify(new MSDKRet(LOGOUT, 0));
    }

    private static void start(int method, String channel, boolean needsApp) {
        if ("Guest".equals(channel)) {
            MSDKLoginRet ret = new MSDKLoginRet(method, 0);
            ret.channel = channel;
            ret.openID = UUID.nameUUIDFromBytes(("guest:" + deviceKey()).getBytes()).toString().replace("-", "");
            ret.token = UUID.randomUUID().toString().replace("-", "");
            MSDKCore.currentLogin = ret;
            notifyLogin(ret);
            return;
        }
        String pkg = MSDKCore.channelPackage(channel);
        if (pkg == null || (needsApp && !MSDKCore.isInstalled(pkg))) {
            MSDKLoginRet ret = new MSDKLoginRet(method, APP_NOT_INSTALLED, "channel app not available", 0, null);
            ret.channel = channel;
            notifyLogin(ret);
            return;
        }
        Context ctx = MSDKCore.context();
        Intent launch = ctx == null ? null : ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch != null) {
            ctx.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static String deviceKey() {
        Context ctx = MSDKCore.context();
        return ctx == null ? "" : ctx.getPackageName();
    }

    private static void notifyLogin(MSDKLoginRet ret) {
        MSDKLoginObserver observer = MSDKCore.loginObserver;
        if (observer != null) observer.onLoginRetNotify(ret);
    }
}
