package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.provider.Settings;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

/** Reports the screen brightness (0..255, -1 unknown) each time the app comes to the foreground. */
public class ScreenBrightnessMgr implements ActivityStatusChangedInterface {
    private final Context mContext;

    public ScreenBrightnessMgr(Context context) {
        mContext = context;
    }

    @Override
    public void onActivityStatusChanged(boolean foreground) {
        if (foreground) {
            GPMNativeHelper.postBrightness(Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        }
    }
}
