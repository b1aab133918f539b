// Stand-in for MSDK's WeChat channel agent activity: takes the WeChat auth response that the app's
// WXEntryActivity hands on and gives it to the WeChat login module, which reports the login.
package com.syrotro.gcloud.msdk.pelronix.wechat;

import android.app.Activity;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.login.WeChatLogin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WeChatAgentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getInt("wx_command") == SendAuth.Req.TYPE) {
            WeChatLogin.onAuth(false, extras.getInt("wx_err_code"), extras.getString("wx_auth_code"),
                    extras.getString("wx_err_str"));
        }
        finish();
    }
}
