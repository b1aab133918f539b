/* A channel login plugin (pelronix.login.<Channel>Login), built by MSDKPluginLogin. */
package com.syrotro.gcloud.msdk.core.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;

public interface LoginInterface {
    void login(MSDKLoginParams params);

    void logout(MSDKBaseParams params);
}
