// Stand-in for MSDK's QQ login channel module: logs in through the QQ OpenSDK (com.tencent.tauth), whose answer comes
// back as the game activity's result (request 11101), handed on by the MSDK lifecycle dispatcher.
package com.syrotro.gcloud.msdk.pelronix.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.core.login.AutoLoginInterface;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLogin implements LoginInterface, AutoLoginInterface, ILifeCycle {
    /** The listener of the login waiting for QQ's answer. */
    private IUiListener pending;

    public QQLogin(String seqID) {
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(this);
    }

    @Override
    public void login(MSDKLoginParams params) {
        final int method = MSDKLogin.isQRCode(params) ? Logins.QR_LOGIN : Logins.LOGIN;
        Activity activity = MSDKPlatform.getActivityCur();
        Tencent tencent = Tencent.createInstance(MSDKTools.getConfig("QQ_APP_ID", "YOUR_QQ_APP_ID"), MSDKCore.context());
        if (activity == null || tencent == null) {
            Logins.fail(method, "QQ", Logins.ERROR, "QQ OpenSDK not ready", 0, null);
            return;
        }
        pending = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject r = (JSONObject) response;
                if (r.optString("openid").isEmpty()) {
                    Logins.fail(method, "QQ", Logins.ERROR, "no openid in QQ's answer", 0, r.toString());
                } else {
                    Logins.success(method, "QQ", r.optString("openid"), r.optString("access_token"));
                }
            }

            @Override
            public void onError(UiError error) {
                Logins.fail(method, "QQ", Logins.ERROR, error.errorMessage, error.errorCode, error.errorDetail);
            }

            @Override
            public void onCancel() {
                Logins.fail(method, "QQ", Logins.CANCEL, "user cancelled", 0, null);
            }
        };
        tencent.login(activity, params.permissions, pending);
    }

    @Override
    public void autoLogin(MSDKLoginParams params) {
        Logins.autoLogin();
    }

    @Override
    public void logout(MSDKBaseParams params) {
        pending = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        IUiListener listener = pending;
        if (listener != null && requestCode == Tencent.REQUEST_LOGIN) {
            pending = null;
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {}

    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    @Override
    public void onSaveInstanceState(Bundle bundle) {}

    @Override
    public void onStart() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onStop() {}

    @Override
    public void onDestroy() {}
}
