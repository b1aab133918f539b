package taskutil;

import tasks.PlayTask;
import tasks.TaskSource;

/** Completed tasks. */
public final class TaskUtil {
    private TaskUtil() {
    }

    public static PlayTask forException(Exception e) {
        TaskSource source = new TaskSource();
        source.trySetException(e);
        return source.task;
    }
}
