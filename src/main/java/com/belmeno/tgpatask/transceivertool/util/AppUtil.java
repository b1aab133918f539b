package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;

/** Remembers the host app, whose package name identifies the game to the servers. */
public class AppUtil {
    private static String packageName = "";

    public static void init(Context context) {
        if (context != null) {
            packageName = context.getPackageName();
        }
    }

    public static String getGamePackageName() {
        return packageName;
    }
}
