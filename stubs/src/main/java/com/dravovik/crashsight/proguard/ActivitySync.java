/*
 * Stand-in for the CrashSight SDK's activity-record upload: moves the pending records out.
 */
package com.dravovik.crashsight.proguard;

public final class ActivitySync {
    public static void sync() {
        synchronized (ActivityHolder.class) {
            ActivityHolder.pending.clear();
        }
    }
}
