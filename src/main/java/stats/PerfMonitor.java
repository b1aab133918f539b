package stats;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

/** Named timers: start, stop, and the milliseconds between them (or since start while running). */
public final class PerfMonitor {
    private static final ConcurrentHashMap<String, long[]> timers = new ConcurrentHashMap<>();

    private PerfMonitor() {
    }

    public static void start(String key) {
        timers.put(key, new long[] {SystemClock.elapsedRealtime(), 0});
    }

    public static void stop(String key) {
        long[] t = timers.get(key);
        if (t != null && t[1] == 0) {
            t[1] = SystemClock.elapsedRealtime();
        }
    }

    /** Elapsed milliseconds, or 0 for an unknown key. */
    public static long elapsed(String key) {
        long[] t = timers.get(key);
        if (t == null) {
            return 0;
        }
        return (t[1] != 0 ? t[1] : SystemClock.elapsedRealtime()) - t[0];
    }
}
