/*
 * Platform call shortcuts (renamed helper class).
 */
package com.appsflyer.internal;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.os.Build;

import java.util.List;

public final class n_2 {
    /** The last recorded exit of the package (API 30+). */
    public static List<ApplicationExitInfo> q(ActivityManager am, String packageName) {
        return Build.VERSION.SDK_INT >= 30 ? am.getHistoricalProcessExitReasons(packageName, 0, 1) : null;
    }
}
