/*
 * Stand-in for the CrashSight SDK's activity-change recorder: records (activity, event, time)
 * triples, and keeps them pending for the next sync while the SDK is started.
 */
package com.dravovik.crashsight.proguard;

import java.util.ArrayList;
import java.util.List;

public final class ActivityHolder {
    public static volatile boolean started;
    public static final List<String[]> records = new ArrayList<>();
    public static final List<String[]> pending = new ArrayList<>();

    public static boolean isStarted() {
        return started;
    }

    public static synchronized void record(String a, String b, String c) {
        records.add(new String[]{a, b, c});
    }

    public static synchronized void recordPending(String a, String b, String c) {
        pending.add(new String[]{a, b, c});
    }
}
