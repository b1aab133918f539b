// Stand-in for MSDK's WeChat login channel module: a login asks the WeChat app for an auth code (OpenSDK SendAuth),
// a QR login opens the QR window (WeChatNativeQRLogin); the auth code, from either, logs the user in.
package com.syrotro.gcloud.msdk.pelronix.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.core.login.AutoLoginInterface;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.pelronix.wechat.qrcode.WeChatNativeQRLogin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WeChatLogin implements LoginInterface, AutoLoginInterface {
    static final int APP_NOT_INSTALLED = 15, WX_USER_CANCEL = -2;

    public WeChatLogin(String seqID) {}

    @Override
    public void login(MSDKLoginParams params) {
        if (MSDKLogin.isQRCode(params)) {
            WeChatNativeQRLogin.getInstance(params.seqID).start();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = params.permissions;
        req.state = params.seqID;
        if (!WXAPIFactory.createWXAPI(MSDKCore.context(), MSDKTools.getConfig("WECHAT_APP_ID", ""), false).sendReq(req)) {
            Logins.fail(Logins.LOGIN, "WeChat", APP_NOT_INSTALLED, "WeChat app is not installed", 0, null);
        }
    }

    @Override
    public void autoLogin(MSDKLoginParams params) {
        Logins.autoLogin();
    }

    @Override
    public void logout(MSDKBaseParams params) {
        // WeChat keeps no session in the app
    }

    /** WeChat's answer to an auth request (from the app or the QR login): an auth code logs the user in. */
    public static void onAuth(boolean qrCode, int errCode, String authCode, String errStr) {
        int method = qrCode ? Logins.QR_LOGIN : Logins.LOGIN;
        if (errCode == 0 && authCode != null && !authCode.isEmpty()) {
            Logins.success(method, "WeChat",
                    UUID.nameUUIDFromBytes(("WeChat:" + authCode).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""),
                    UUID.randomUUID().toString().replace("-", ""));
        } else {
            Logins.fail(method, "WeChat", errCode == WX_USER_CANCEL ? Logins.CANCEL : Logins.ERROR, errStr, errCode, errStr);
        }
    }
}
