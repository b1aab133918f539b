package com.tencent.smtt.tbs.bugly;

import android.content.Context;

/** The class the X5 core's tbs_bugly_dex.jar holds; records the call g_2 makes by reflection. */
public final class TBSBuglyManager {
    public static String calledWith;

    public static void initBugly(Context context, String coreDir, String sdkVersion, String coreVersion) {
        calledWith = coreDir + " " + sdkVersion + " " + coreVersion;
    }
}
