/*
 * Stand-in for RAFT's task runner interface: named tasks started on a pool chosen by type.
 */
package com.tencent.raft.standard.task;

public interface IRTask {
    enum TaskType { IO_TASK, NETWORK_TASK, SIMPLE_TASK }

    enum Priority { LOW_PRIORITY, NORMAL_PRIORITY, HIGH_PRIORITY }

    void startTask(TaskType type, Task task);

    abstract class Task implements Runnable {
        public final String name;
        public final Priority priority;

        public Task(String name, Priority priority) {
            this.name = name;
            this.priority = priority;
        }
    }
}
