/* JSON reads with a default for a missing or mistyped key. */
package com.syrotro.gcloud.msdk.popup.utils;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {}

    public static int getInt(JSONObject json, String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        return json.optLong(key, defaultValue);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        return json.has(key) && !json.isNull(key) ? json.optString(key, defaultValue) : defaultValue;
    }
}
