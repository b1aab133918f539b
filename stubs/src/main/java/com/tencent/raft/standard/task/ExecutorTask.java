/*
 * Stand-in for RAFT's default task service: one executor per task type.
 */
package com.tencent.raft.standard.task;

import java.util.EnumMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorTask implements IRTask {
    private final EnumMap<TaskType, ExecutorService> pools = new EnumMap<>(TaskType.class);

    @Override
    public synchronized void startTask(TaskType type, Task task) {
        ExecutorService pool = pools.get(type);
        if (pool == null) {
            pool = type == TaskType.IO_TASK ? Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool();
            pools.put(type, pool);
        }
        pool.execute(task);
    }
}
