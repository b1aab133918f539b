/*
 * Pool messages. Code 20 runs on a worker: it runs the task, then reports the worker idle. Code 21
 * is that report: the worker goes back to the idle set, its key is released and it takes the next
 * eligible task.
 */
package tasks;

import java.util.HashMap;

import render.FontManager;
import worker.FontWorker;
import worker.QueuedTask;

public final class MessageTask implements Runnable {
    public final int code;
    public final Object first;
    public final Object second;

    public MessageTask(int code, Object first, Object second) {
        this.code = code;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (code == 20) {
            FontWorker worker = (FontWorker) first;
            QueuedTask task = (QueuedTask) second;
            worker.lastKey = task.getKey();
            try {
                task.runnable.run();
            } finally {
                worker.onIdle.run();
            }
        } else {
            FontManager pool = (FontManager) first;
            FontWorker worker = (FontWorker) second;
            synchronized (pool) {
                if (worker.lastKey != null) {
                    ((HashMap) pool.workerByKey).remove(worker.lastKey);
                    worker.lastKey = null;
                }
                pool.busyWorkers.remove(worker);
                pool.idleWorkers.add(worker);
                pool.dispatch(worker);
            }
        }
    }
}
