/*
 * State of the TBS extension init: a is set once the bugly hook has been tried; a(ctx, name) reads a
 * switch file in the core folder: absent means on, "0" or "false" means off.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

public final class w_2 {
    private static final w_2 instance = new w_2();
    public boolean a;

    public static w_2 b() {
        return instance;
    }

    public boolean a(Context context, String switchFile) {
        File f = new File(b1_2.B(context), switchFile);
        if (!f.exists()) return true;
        try {
            String v = new String(Files.readAllBytes(f.toPath())).trim();
            return !("0".equals(v) || "false".equalsIgnoreCase(v));
        } catch (Exception e) {
            return false;
        }
    }
}
