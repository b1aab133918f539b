// Stand-in for MSDK's Guest login channel module: the openId comes from a device-scoped id (ANDROID_ID, or a random id
// kept once in the app's preferences where the device gives none).
package com.syrotro.gcloud.msdk.pelronix.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;
import com.syrotro.gcloud.msdk.core.login.AutoLoginInterface;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.tools.MSDKDeviceInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GuestLogin implements LoginInterface, AutoLoginInterface {
    public GuestLogin(String seqID) {}

    @Override
    public void login(MSDKLoginParams params) {
        String deviceId = deviceId(MSDKCore.context());
        Logins.success(Logins.LOGIN, "Guest",
                UUID.nameUUIDFromBytes(("guest:" + deviceId).getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""),
                UUID.randomUUID().toString().replace("-", ""));
    }

    @Override
    public void autoLogin(MSDKLoginParams params) {
        Logins.autoLogin();
    }

    @Override
    public void logout(MSDKBaseParams params) {
        // a guest keeps no session beside the core's saved login
    }

    private static String deviceId(Context ctx) {
        String id = MSDKDeviceInfo.getAndroidId(ctx);
        if (id != null && !id.isEmpty()) return id;
        SharedPreferences prefs = ctx.getSharedPreferences("msdk_guest", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
