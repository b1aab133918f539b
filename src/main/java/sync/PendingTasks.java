package sync;

import java.util.HashSet;

/** Tasks still running, guarded by lock. */
public final class PendingTasks {
    public final Object lock = new Object();
    public final HashSet<Object> pending = new HashSet<>();
}
