/*
 * Creates, on first class access, a single-thread executor that runs tasks one at a time in
 * submission order, and a Handler that posts work to the main thread.
 */
package app.storage;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared single-threaded {@link ExecutorService} and a {@link Handler} bound to the main
 * Looper.
 */
public abstract class AsyncRunner {
    public static final ExecutorService executor;
    public static final Handler mainHandler;

    static {
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
    }
}
