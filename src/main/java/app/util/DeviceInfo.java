/* The device id the push client mixes into its generated device id: ANDROID_ID. */
package app.util;

import android.content.Context;

import com.syrotro.gcloud.msdk.tools.MSDKDeviceInfo;

final class DeviceInfo {
    private DeviceInfo() {}

    static String getId(Context context) {
        return MSDKDeviceInfo.getAndroidId(context);
    }
}
