/*
 * Thread pools of the HTTP DNS code: lookups, and other background work.
 */
package net.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DnsExecutors {
    public static final ExecutorService queryExecutor = Executors.newCachedThreadPool();
    public static final ExecutorService commonExecutor = Executors.newSingleThreadExecutor();
}
