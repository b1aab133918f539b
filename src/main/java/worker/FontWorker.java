/*
 * One pool thread. initialize starts its HandlerThread and keeps the runnable that tells the pool
 * the worker is idle again; lastKey is the key of the task it is running.
 */
package worker;

import android.os.Handler;
import android.os.HandlerThread;

public final class FontWorker {
    public final String name;
    public final int priority;
    public HandlerThread thread;
    public Handler handler;
    public Runnable onIdle;
    public Object lastKey;

    public FontWorker(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    public synchronized void initialize(Runnable onIdle) {
        thread = new HandlerThread(name, priority);
        thread.start();
        handler = new Handler(thread.getLooper());
        this.onIdle = onIdle;
    }
}
