/* MSDK tools API facade: config values (MSDKConfig.ini), channel app checks and the Prajna web view. */
package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;

import org.json.JSONException;
import org.json.JSONObject;

public final class MSDKTools {
    private MSDKTools() {}

    /** The value of key in the app's MSDKConfig.ini; defaultValue when the key is missing or empty. */
    public static String getConfig(String key, String defaultValue) {
        return MSDKPIXINI.getValue(key, defaultValue);
    }

    public static boolean getConfig(String key, boolean defaultValue) {
        String v = getConfig(key, "");
        return v.isEmpty() ? defaultValue : "1".equals(v) || Boolean.parseBoolean(v);
    }

    public static int getConfig(String key, int defaultValue) {
        return (int) getConfig(key, (long) defaultValue);
    }

    public static long getConfig(String key, long defaultValue) {
        try {
            return Long.parseLong(getConfig(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getConfigChannelID() {
        return getConfig("MSDK_CHANNEL_ID", "");
    }

    public static boolean IsChannelInstalled(String channel, String subChannel) {
        return MSDKCore.isInstalled(MSDKCore.channelPackage(channel));
    }

    /** Opens the page named by the JSON's "url" in the H5 browser; false for JSON without one. */
    public static boolean openPrajnaWebView(String jsonStr) {
        try {
            String url = new JSONObject(jsonStr).optString("url");
            if (url.isEmpty()) return false;
            MSDKWebView.openUrl(url, 1, false, false, jsonStr, false);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
