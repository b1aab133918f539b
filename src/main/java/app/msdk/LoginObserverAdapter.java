/*
 * Moves MSDK login callbacks onto the plugin's handler by posting a DispatchTask with a tag and
 * the result, so the processing runs on the handler rather than on the caller's thread.
 */
package app.msdk;

import app.rtsp.dispatch.DispatchTask;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginObserver;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;

import org.jetbrains.annotations.Nullable;

/**
 * MSDK login observer; forwards onBaseRetNotify / onLoginRetNotify to the plugin's handler.
 */
public final class LoginObserverAdapter implements MSDKLoginObserver {
    public final MsdkLoginPlugin login;

    public LoginObserverAdapter(MsdkLoginPlugin login) {
        this.login = login;
    }

    @Override
    public void onBaseRetNotify(@Nullable MSDKRet ret) {
        // A null base result is dropped before anything is posted.
        if (ret == null) {
            return;
        }
        MsdkLoginPlugin login = this.login;
        login.handler.post(new DispatchTask(16, login, ret));
    }

    @Override
    public void onLoginRetNotify(@Nullable MSDKLoginRet msdkRet) {
        MsdkLoginPlugin login = this.login;
        // A login result is posted even when null, so DispatchTask must handle a null result.
        login.handler.post(new DispatchTask(17, login, msdkRet));
    }
}
