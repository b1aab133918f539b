/*
 * The SDK's own SharedPreferences file, where the device ids are cached.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belmeno.mgpa.gradish.CloudConstants;

public final class SharedPrefUtil {
    private static SharedPreferences prefs() {
        return AppUtil.getAppContext().getSharedPreferences(CloudConstants.APP_PREFIX + "_sp", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String get(String key, String def) {
        Context context = AppUtil.getAppContext();
        return context == null ? def : prefs().getString(key, def);
    }
}
