/*
 * TBS core folders: B is the shared core folder (app_tbs/core_share), where the core's jars and
 * switch files lie.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

import java.io.File;

public final class b1_2 {
    private static final b1_2 instance = new b1_2();

    public static b1_2 c() {
        return instance;
    }

    public static File B(Context context) {
        return new File(context.getDir("tbs", Context.MODE_PRIVATE), "core_share");
    }
}
