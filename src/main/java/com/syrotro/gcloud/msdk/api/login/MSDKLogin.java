/*
 * MSDK login API facade. Each request goes, with its JSON, to the channel's login module through
 * MSDKPluginLogin (pelronix.login.<Channel>Login); the module reports to the observer set with
 * setLoginObserver through MSDKCore, which keeps the last successful login. A channel without a
 * module is answered at once.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;

import org.json.JSONException;
import org.json.JSONObject;

public final class MSDKLogin {
    static final int LOGIN = 111, AUTO_LOGIN = 112, QR_LOGIN = 114, LOGOUT = 117;
    static final int NO_LOGIN = 1001, NO_MODULE = 9;

    private MSDKLogin() {}

    public static void setLoginObserver(MSDKLoginObserver observer) {
        MSDKCore.loginObserver = observer;
    }

    public static MSDKLoginRet getLoginRet() {
        return MSDKCore.savedLogin();
    }

    public static void login(String channel, String permissions, String subChannel, String extraJson) {
        route(LOGIN, channel, permissions, extraJson);
    }

    public static void QRLogin(String channel, String permissions, String subChannel, String extraJson) {
        try {
            JSONObject extra = extraJson == null || extraJson.isEmpty() ? new JSONObject() : new JSONObject(extraJson);
            route(QR_LOGIN, channel, permissions, extra.put("QRCode", true).toString());
        } catch (JSONException e) {
            route(QR_LOGIN, channel, permissions, "{\"QRCode\":true}");
        }
    }

    /** Signs in again with the saved login's channel; without a saved login the answer is NO_LOGIN. */
    public static void autoLogin() {
        MSDKLoginRet saved = MSDKCore.savedLogin();
        if (saved == null) MSDKCore.reportLogin(new MSDKLoginRet(AUTO_LOGIN, NO_LOGIN));
        else route(AUTO_LOGIN, saved.channel, null, null);
    }

    /** An empty channel means the current login's; the channel module ends its own session too. */
    public static void logout(String channel, String subChannel, boolean silent) {
        MSDKLoginRet current = MSDKCore.savedLogin();
        if (current != null && (channel == null || channel.isEmpty() || channel.equals(current.channel))) {
            MSDKCore.clearLogin();
            route(LOGOUT, current.channel, null, null);
        }
        MSDKLoginObserver observer = MSDKCore.loginObserver;
        if (observer != null && !silent) observer.onBaseRetNotify(new MSDKRet(LOGOUT, 0));
    }

    /** True for login parameters that ask for the QR-code login (their extra JSON's QRCode). */
    public static boolean isQRCode(MSDKLoginParams params) {
        try {
            return params.extraJson != null && new JSONObject(params.extraJson).optBoolean("QRCode");
        } catch (JSONException e) {
            return false;
        }
    }

    private static void route(int method, String channel, String permissions, String extraJson) {
        try {
            String params = new JSONObject().put("seqID", IT.createSequenceId())
                    .put("permissions", permissions).put("extraJson", extraJson).toString();
            if (method == AUTO_LOGIN) MSDKPluginLogin.autoLogin(channel, params);
            else if (method == LOGOUT) MSDKPluginLogin.logout(channel, params);
            else MSDKPluginLogin.login(channel, params);
        } catch (ReflectiveOperationException | JSONException | ClassCastException e) {
            if (method == LOGOUT) return;
            MSDKLoginRet ret = new MSDKLoginRet(method, NO_MODULE, "no login module for channel " + channel, 0, null);
            ret.channel = channel;
            MSDKCore.reportLogin(ret);
        }
    }
}
