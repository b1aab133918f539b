/* Receives the MSDK login module's results: generic results and login results. */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;

public interface MSDKLoginObserver {
    void onBaseRetNotify(MSDKRet ret);

    void onLoginRetNotify(MSDKLoginRet ret);
}
