/*
 * A pool that marks Poolable objects as recycled on the way in.
 */
package app.corepool;

import app.pool.Poolable;
import app.pool.SynchronizedPool;

public final class CreationConfig {
    private final SynchronizedPool<Object> pool;

    public CreationConfig(SynchronizedPool<Object> pool) {
        this.pool = pool;
    }

    public boolean release(Object instance) {
        if (instance instanceof Poolable) {
            ((Poolable) instance).getLock().setRecycled(true);
        }
        return pool.release(instance);
    }
}
