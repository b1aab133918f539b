/* Reads <meta-data> of the application from the manifest. */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils {
    /** The application's meta-data value for key as text, or defaultValue. */
    public static String readFromAppLN(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get(key) != null) {
                return String.valueOf(ai.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.e("", "readFromAppLN " + key + ": " + e.getMessage());
        }
        return defaultValue;
    }
}
