package com.belmeno.mgpa.toolkit.util;

import android.content.pm.ApplicationInfo;

public final class AppDataUtil {
    /** Whether the host app is a debuggable build. */
    public static boolean isDebugMode() {
        return AppUtil.getAppContext() != null
                && (AppUtil.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
