/*
 * Daemon threads named "<kind>-pool-thread-<n>".
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private final int kind;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, kind + "-pool-thread-" + count.incrementAndGet());
        t.setDaemon(true);
        return t;
    }
}
