/*
 * A pool that falls back to its factory when empty and marks Poolable objects on the way in and out.
 */
package app.corepool;

import app.factory.ResourceFactory;
import app.pool.Poolable;
import app.pool.SynchronizedPool;

public final class CreationConfig {
    private final SynchronizedPool<Object> pool;
    private final ResourceFactory factory;

    public CreationConfig(SynchronizedPool<Object> pool, ResourceFactory factory) {
        this.pool = pool;
        this.factory = factory;
    }

    public Object acquire() {
        Object instance = pool.acquire();
        if (instance == null) {
            instance = factory.create();
        }
        if (instance instanceof Poolable) {
            ((Poolable) instance).getLock().setRecycled(false);
        }
        return instance;
    }

    public boolean release(Object instance) {
        if (instance instanceof Poolable) {
            ((Poolable) instance).getLock().setRecycled(true);
        }
        return pool.release(instance);
    }
}
