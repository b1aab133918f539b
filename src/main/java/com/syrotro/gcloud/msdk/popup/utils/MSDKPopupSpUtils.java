/* SharedPreferences helpers of the popup module. */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class MSDKPopupSpUtils {
    private MSDKPopupSpUtils() {}

    /** Removes every entry of the named preferences whose key is not in keep. */
    public static void deleteAllItemsWithout(Context context, String spName, Set<String> keep) {
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (String key : sp.getAll().keySet()) {
            if (!keep.contains(key)) editor.remove(key);
        }
        editor.apply();
    }
}
