package tasks;

/** Completes its task. */
public final class TaskSource {
    public final PlayTask task = new PlayTask();

    public boolean trySetException(Exception e) {
        return task.complete(null, e);
    }
}
