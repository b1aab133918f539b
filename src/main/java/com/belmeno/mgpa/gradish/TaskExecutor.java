package com.belmeno.mgpa.gradish;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's background worker thread. */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, CloudConstants.APP_PREFIX + "-task");
        t.setDaemon(true);
        return t;
    });

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
