// Stand-in for MSDK's WeChat channel agent activity: takes the WeChat auth response that the app's
// WXEntryActivity hands on and reports the WeChat login to the MSDK login observer.
package com.syrotro.gcloud.msdk.pelronix.wechat;

import android.app.Activity;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginObserver;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;

import java.util.UUID;

public class WeChatAgentActivity extends Activity {
    static final int SEND_AUTH = 1, LOGIN = 111, USER_CANCEL = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getInt("wx_command") == SEND_AUTH) report(extras);
        finish();
    }

    /** An auth code logs the user in (openid and token derived from it); a WeChat error ends the login. */
    private static void report(Bundle extras) {
        int err = extras.getInt("wx_err_code");
        String code = extras.getString("wx_auth_code");
        MSDKLoginRet ret;
        if (err == 0 && code != null && !code.isEmpty()) {
            ret = new MSDKLoginRet(LOGIN, 0);
            ret.openID = UUID.nameUUIDFromBytes(("WeChat:" + code).getBytes()).toString().replace("-", "");
            ret.token = UUID.randomUUID().toString().replace("-", "");
        } else {
            String msg = extras.getString("wx_err_str");
            ret = new MSDKLoginRet(LOGIN, err == USER_CANCEL ? 2 : -1, msg, err, msg);
        }
        ret.channel = "WeChat";
        if (ret.retCode == 0) MSDKCore.currentLogin = ret;
        MSDKLoginObserver observer = MSDKCore.loginObserver;
        if (observer != null) observer.onLoginRetNotify(ret);
    }
}
