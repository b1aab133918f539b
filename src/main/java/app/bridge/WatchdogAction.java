/*
 * Runs one of two actions as a Kotlin Function0, chosen by kind. Kind 0 forces garbage collection
 * and finalization and logs how the number of open file descriptors changed. Any other kind calls
 * initHttpDns and setDnsOpenId. Both return Unit.INSTANCE. first and second are cast according to
 * kind, so callers must pass an FdWatchdog and an Integer for kind 0, or a Context and a String
 * otherwise.
 */
package app.bridge;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.msdk.MsdkBridge;
import app.msdk.MsdkLoginPlugin;
import watchdog.FdWatchdog;

public final class WatchdogAction implements Function0 {

    public final int kind;
    public final Object first;
    public final Object second;

    public WatchdogAction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                var lib = (FdWatchdog) first;
                var before = (Integer) second;
                long startedMs = SystemClock.elapsedRealtime();
                Log.i("flutter/FdWatchdog", "System.gc elapsedMs=" + startedMs
                        + " fdBefore=" + before);
                System.gc();
                // Finalizers run after the collection can close streams that were only waiting to
                // be finalized, so the count below can reflect those closes.
                System.runFinalization();
                // Count the open file descriptors of this process.
                Integer after;
                try {
                    String[] fds = new File("/proc/self/fd").list();
                    // list returns null when the directory cannot be read, which makes the count
                    // unknown rather than zero.
                    if (fds != null) {
                        after = fds.length;
                    } else {
                        after = null;
                    }
                } catch (SecurityException ignored) {
                    after = null;
                }
                // For example, 120 before and 95 after gives a delta of -25. If either count is
                // unknown, the delta is null and is logged as null.
                Integer delta = before != null && after != null
                        ? Integer.valueOf(after - before)
                        : null;
                // The duration covers the collection, finalization and descriptor count together.
                long durationMs = SystemClock.elapsedRealtime() - startedMs;
                Log.i("flutter/FdWatchdog", "System.gc done"
                        + " fdBefore=" +
                        before +
                        " fdAfter=" + after +
                        " delta=" +
                        delta +
                        " durationMs=" + durationMs);
                return Unit.INSTANCE;
            default:
                var context = (Context) first;
                var value = (String) second;
                String str = MsdkLoginPlugin.wechatLaunchExtInfo;
                // A null context skips initHttpDns, but the value is still passed to setDnsOpenId.
                if (context != null)
                    MsdkBridge.initHttpDns(context);
                MsdkBridge.setDnsOpenId(value);
                return Unit.INSTANCE;
        }
    }
}
