/*
 * Versions of the TBS extension components installed in the core folder: a is the xreader
 * version, read from "xreader_version.txt" (0 when absent).
 */
package com.tencent.smtt.sdk;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

public final class t {
    public final int a;

    private t(int xreaderVersion) {
        this.a = xreaderVersion;
    }

    public static t f(Context context) {
        File f = new File(b1_2.B(context), "xreader_version.txt");
        try {
            return new t(Integer.parseInt(new String(Files.readAllBytes(f.toPath())).trim()));
        } catch (Exception e) {
            return new t(0);
        }
    }
}
