/*
 * The application context the SDK was started with, and what the manifest says about the game.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppUtil {
    private static volatile Context appContext;

    public static void setAppContext(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static String getGamePackageName() {
        return appContext == null ? "" : appContext.getPackageName();
    }

    /** A manifest meta-data string of this app, or null when absent. */
    public static String getMetaString(String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = appContext.getPackageManager()
                .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        return info.metaData == null ? null : info.metaData.getString(key);
    }
}
