/*
 * Carries out one timed step of the MSDK login flow, chosen by action, on the plugin's handler.
 * The auto-login step calls autoLogin through reflection and schedules two follow-up checks on the
 * same handler. Failures end the pending login through finishLogin with an error pair.
 */
package app.msdk;

import android.os.Handler;
import android.util.Log;

import com.syrotro.gcloud.msdk.api.login.MSDKLogin;

import kotlin.Pair;

/**
 * Login steps posted to the plugin's handler: 0 login timeout, 1 auto-login dispatch,
 * 2 and 3 resume checks after auto-login, any other value schedules the next poll.
 */
public final class LoginTimeoutTask implements Runnable {
    public final int action;
    public final MsdkLoginPlugin login;

    public LoginTimeoutTask(int action, MsdkLoginPlugin login) {
        this.action = action;
        this.login = login;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                MsdkLoginPlugin login = this.login;
                String wechatLaunchExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo;
                // A result that may already have arrived is picked up first; the timeout error is
                // sent only if a pending result still remains afterwards.
                login.resumeFromLoginRet();
                if (login.pendingResult != null) {
                    login.finishLogin(null, new Pair<>("timeout", "MSDK login timed out"));
                }
                return;
            }
            case 1: {
                MsdkLoginPlugin login = this.login;
                Handler handler = login.handler;
                String wechatLaunchExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo;
                try {
                    // The method is invoked with a null receiver, as a static call; any Throwable,
                    // including a missing method, ends the login with auto_login_failed.
                    MSDKLogin.class.getMethod("autoLogin").invoke(null);
                    Log.i("CnMsdk", "MSDKLogin.autoLogin() dispatched");
                    // The 150 ms check resumes unconditionally; the 1000 ms check resumes only if
                    // a result is still pending and auto-login was requested.
                    handler.postDelayed(new LoginTimeoutTask(2, login), 150L);
                    handler.postDelayed(new LoginTimeoutTask(3, login), 1000L);
                } catch (Throwable t) {
                    Log.e("CnMsdk", "MSDKLogin.autoLogin failed: " + t.getMessage(), t);
                    String message = t.getMessage();
                    // A null exception message is replaced with fixed text, so the error pair
                    // always carries a message.
                    login.finishLogin(null,
                            new Pair<>("auto_login_failed", message == null ? "autoLogin dispatch failed" : message));
                }
                return;
            }
            case 2: {
                MsdkLoginPlugin login = this.login;
                String wechatLaunchExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo;
                login.resumeFromLoginRet();
                return;
            }
            case 3: {
                MsdkLoginPlugin login = this.login;
                if (login.pendingResult != null && login.autoLoginMode) {
                    login.resumeFromLoginRet();
                }
                return;
            }
            default:
                // Any unrecognised action hands the plugin to schedulePoll.
                MsdkLoginPlugin.schedulePoll(this.login);
                return;
        }
    }
}
