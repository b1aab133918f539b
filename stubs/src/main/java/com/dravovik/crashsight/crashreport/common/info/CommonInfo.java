/*
 * Stand-in for the CrashSight SDK's process info: record directory, launch time and versions,
 * taken from the application on first use.
 */
package com.dravovik.crashsight.crashreport.common.info;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public final class CommonInfo {
    private static CommonInfo instance;
    public final String recordDir;
    public final long launchTime;
    public final String sdkVersion = "4.3.0";
    public final String appVersion;

    private CommonInfo(Context context) {
        recordDir = new File(context.getFilesDir(), "CrashSight").getAbsolutePath();
        launchTime = System.currentTimeMillis();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        appVersion = version;
    }

    public static synchronized CommonInfo getInstance(Context context) {
        if (instance == null) {
            instance = new CommonInfo(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized CommonInfo current() {
        return instance;
    }
}
