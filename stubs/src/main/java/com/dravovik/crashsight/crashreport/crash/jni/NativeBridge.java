/*
 * Stand-in for the CrashSight SDK's JNI front: getFdCount counts this process's open file
 * descriptors (-1 when /proc/self/fd cannot be listed).
 */
package com.dravovik.crashsight.crashreport.crash.jni;

import java.io.File;

public final class NativeBridge {
    private static final NativeBridge instance = new NativeBridge();

    public static NativeBridge getInstance() {
        return instance;
    }

    public int getFdCount() {
        String[] fds = new File("/proc/self/fd").list();
        return fds != null ? fds.length : -1;
    }
}
