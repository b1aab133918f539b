package com.tencent.gcloud.gpm.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {
    /** Files left in files/perfsight longer than this are removed by cleanSpace. */
    static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    public static boolean CreateFolder(File parent, String name) {
        File dir = new File(parent, name);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes the stale report files under files/perfsight; returns how many went. */
    public static int cleanSpace(Context context) {
        File[] files = new File(context.getFilesDir(), "perfsight").listFiles();
        int removed = 0;
        long now = System.currentTimeMillis();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && now - f.lastModified() > MAX_AGE_MS && f.delete()) removed++;
            }
        }
        return removed;
    }
}
