/*
 * The fd watchdog's sink (FdWatchdog.sink): e(count, action) runs the action, a GC, when a sampled
 * open-fd count reaches the threshold and the cooldown since the last run has passed.
 */
package com.tencent.smtt.sdk;

import android.os.SystemClock;

import kotlin.jvm.functions.Function0;

public final class v0_2 {
    /** TBS core version read-back (EmbedTask type 2): i the version text, h set once it is read, f the version used when install and copy both failed. */
    public static boolean h;
    public static int f;
    public String i;
    private static v0_2 shared;

    public static synchronized v0_2 a() {
        if (shared == null) {
            shared = new v0_2(0, 0L);
        }
        return shared;
    }

    private final int threshold;
    private final long cooldownMs;
    private long lastRunMs = Long.MIN_VALUE;

    public v0_2(int threshold, long cooldownMs) {
        this.threshold = threshold;
        this.cooldownMs = cooldownMs;
    }

    /** A null (unknown) count never triggers. */
    public synchronized void e(Integer fdCount, Function0<?> action) {
        if (fdCount == null || fdCount < threshold) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (lastRunMs != Long.MIN_VALUE && now - lastRunMs < cooldownMs) {
            return;
        }
        lastRunMs = now;
        action.invoke();
    }
}
