// Part of the stand-ins for MSDK's login channel modules (Guest, WeChat, QQ): how they answer the core.
package com.syrotro.gcloud.msdk.pelronix.login;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;

final class Logins {
    static final int LOGIN = 111, AUTO_LOGIN = 112, QR_LOGIN = 114, CANCEL = 2, ERROR = -1, NO_LOGIN = 1001;

    private Logins() {}

    static void success(int method, String channel, String openId, String token) {
        MSDKLoginRet ret = new MSDKLoginRet(method, 0);
        ret.channel = channel;
        ret.openID = openId;
        ret.token = token;
        MSDKCore.reportLogin(ret);
    }

    static void fail(int method, String channel, int retCode, String msg, int thirdCode, String thirdMsg) {
        MSDKLoginRet ret = new MSDKLoginRet(method, retCode, msg, thirdCode, thirdMsg);
        ret.channel = channel;
        MSDKCore.reportLogin(ret);
    }

    /** Signs in again from the saved login; NO_LOGIN when it is gone. */
    static void autoLogin() {
        MSDKLoginRet saved = MSDKCore.savedLogin();
        MSDKLoginRet ret = saved != null ? saved : new MSDKLoginRet(AUTO_LOGIN, NO_LOGIN);
        ret.methodNameID = AUTO_LOGIN;
        MSDKCore.reportLogin(ret);
    }
}
