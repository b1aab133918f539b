/*
 * Stand-in for MMKV's initialisation (g = initialize): creates the root directory and returns it.
 */
package com.tencent.mmkv;

import java.io.File;

public final class MMKV {
    public static String g(String rootDir) {
        new File(rootDir).mkdirs();
        return rootDir;
    }
}
