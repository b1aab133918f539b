/*
 * A unit of pool work: the runnable, and a key that keeps tasks of one key on one worker, in
 * order (null runs anywhere).
 */
package worker;

public final class QueuedTask {
    public final Object key;
    public final Runnable runnable;

    public QueuedTask(Object key, Runnable runnable) {
        this.key = key;
        this.runnable = runnable;
    }

    public Object getKey() {
        return key;
    }
}
