/*
 * State of the file-descriptor watchdog that MainActivity starts on API 33+: the sampling thread
 * and its handler (guarded by monitor, which is also the lock the sampler takes before it re-posts
 * itself) and the sink that gets every sample and runs a GC when the count stays high.
 */
package watchdog;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.smtt.sdk.v0_2;

public final class FdWatchdog {
    /** One lock under two names: MainActivity says monitor, the crashsight sampler says lock. */
    public final Object monitor = new Object();
    public final Object lock = monitor;
    public HandlerThread thread;
    public Handler handler;
    /** GC at 3000 open fds, at most once every 10 s (the values MainActivity logs at start). */
    public final Object sink = new v0_2(3000, 10000L);
}
