/*
 * Performs the two session actions a Flutter call can ask for and answers through the
 * MethodChannel.Result. Action 0 logs out of every listed channel. It then resets the static
 * session state and the plugin's per-login fields, and cancels the pending timeout. It replies
 * success, or logout_failed on an error. The other action closes the MSDK web view, releases any
 * waiting login as dismissed, and always replies success.
 */
package app.msdk;

import android.util.Log;

import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import kotlin.Pair;

import unnamed.LogAndStringUtil;

/** Action 0 logs out of the MSDK session; any other value cancels a pending login. */
public final class LogoutTask implements Runnable {
    public final int action;
    public final MsdkLoginPlugin login;
    public final MethodChannel.Result callback;

    public LogoutTask(MsdkLoginPlugin login, MethodChannel.Result callback, int action) {
        this.action = action;
        this.login = login;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                MsdkLoginPlugin login = this.login;
                MethodChannel.Result callback = this.callback;
                String wechatLaunchExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo;
                try {
                    // Install the login observer before logging out of each channel.
                    MsdkBridge.setLoginObserver(new CreateLoginObserverRef(0, login, MsdkLoginPlugin.class,
                            "createLoginObserver",
                            "createLoginObserver()Lcom/syrotro/gcloud/msdk/api/login/MSDKLoginObserver;", 0));
                    // Each of the three channel names is logged out separately; a failure only
                    // logs a warning, so the remaining channels and the state reset still run.
                    for (String channel : (List<String>) kotlin.collections.s.e(new String[]{"WeChat", "QQ", ""})) {
                        try {
                            MsdkBridge.logoutChannel(channel);
                            Log.i("CnMsdk", "MSDKLogin.logout(channel=" + channel + ") dispatched");
                        } catch (Throwable t) {
                            Log.w("CnMsdk", "MSDKLogin.logout(" + channel + ") failed: " + t.getMessage());
                        }
                    }
                    // Resetting happens only after all logout attempts. cachedSession and
                    // sessionValid are static, so this clears them for every plugin instance.
                    MsdkLoginPlugin.cachedSession = null;
                    MsdkLoginPlugin.sessionValid = false;
                    if (login.pendingResult != null) {
                        login.finishLogin(null, new Pair<>("DISMISSED", "Login dismissed"));
                    }
                    login.pendingResult = null;
                    login.activeChannel = null;
                    login.leftApp = false;
                    login.returnedFromApp = false;
                    login.launchGraceUntil = 0L;
                    // Removing the timeout keeps an earlier-posted timeout from firing against the
                    // reset state.
                    login.handler.removeCallbacks(login.timeoutTask);
                    Log.i("CnMsdk", "logoutMsdkSession completed (force fresh OAuth on next login)");
                    callback.success(null);
                } catch (Throwable t) {
                    Log.e("CnMsdk", "logoutMsdkSession failed: " + t.getMessage(), t);
                    // Only failures outside the per-channel logout calls reach here, such as
                    // installing the observer or resetting state.
                    callback.error("logout_failed", t.getMessage(), null);
                }
                return;
            }
            default: {
                MsdkLoginPlugin login = this.login;
                MethodChannel.Result callback = this.callback;
                try {
                    String wechatLaunchExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo;
                    MsdkBridge.ensurePluginsLoaded();
                    try {
                        // Looked up through reflection; only NoSuchMethodException leads to the
                        // second name, while other failures go to the outer catch.
                        MSDKWebView.class.getMethod("close").invoke(null);
                    } catch (NoSuchMethodException ignored) {
                        // Fall back to the capitalized method name.
                        MSDKWebView.class.getMethod("Close").invoke(null);
                    }
                    Log.i("CnMsdk", "MSDKWebView.close dispatched (cancelPendingLogin)");
                } catch (Throwable t) {
                    // Closing failures, including both method names being missing, are logged and
                    // ignored, so the dismissal and reply below still happen.
                    LogAndStringUtil.logWarn("MSDKWebView.close failed (ignored): ", t.getMessage(), "CnMsdk");
                }
                // Release a waiting login with DISMISSED after closing the web view.
                if (login.pendingResult != null) {
                    login.finishLogin(null, new Pair<>("DISMISSED", "Login dismissed"));
                }
                // The reply is success whatever the outcome of closing the web view.
                callback.success(null);
                return;
            }
        }
    }
}
