package calls;

import java.util.HashSet;
import java.util.Set;

/** Task sources still waiting for their result, guarded by lock. */
public final class PendingCalls {
    public final Object lock = new Object();
    public final Set<Object> pending = new HashSet<>();
}
