/* MSDK tools API facade: config values, channel app checks and the Prajna web view. */
package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;

import org.json.JSONException;
import org.json.JSONObject;

public final class MSDKTools {
    private MSDKTools() {}

    /** The core reads no config file here, so every key answers its default. */
    public static String getConfig(String key, String defaultValue) {
        return defaultValue;
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        return defaultValue;
    }

    public static int getConfig(String key, int defaultValue) {
        return defaultValue;
    }

    public static long getConfig(String key, long defaultValue) {
        return defaultValue;
    }

    public static String getConfigChannelID() {
        return getConfig("MSDK_CHANNEL_ID", "");
    }

    public static boolean IsChannelInstalled(String channel, String subChannel) {
        return MSDKCore.isInstalled(MSDKCore.channelPackage(channel));
    }

    /** Opens the page named by the JSON's "url"; false for JSON without one. */
    public static boolean openPrajnaWebView(String jsonStr) {
        try {
            String url = new JSONObject(jsonStr).optString("url");
            if (url.isEmpty()) return false;
            MSDKWebView.openUrl(url, 1, false, false, jsonStr, true);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
