/*
 * Log of the popup module: passes its messages to MSDKLog under the popup tag, so they follow
 * MSDKLog's debug and close-log flags.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public final class MSDKPopupLog {
    private static final String TAG = "MSDKPopup";

    private MSDKPopupLog() {
    }

    public static void d(String msg) {
        MSDKLog.d(TAG, msg);
    }

    public static void e(String msg) {
        MSDKLog.e(TAG, msg);
    }
}
