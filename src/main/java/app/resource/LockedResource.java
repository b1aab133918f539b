/*
 * Wraps another Resource so it can be held locked. A recycle request made while the wrapper is
 * locked is deferred until unlock. The value, class and size calls delegate to the wrapped
 * resource, which is null once a recycle has completed and the wrapper has gone back to POOL.
 */
package app.resource;

import app.corepool.CreationConfig;
import app.factory.ResourceFactory;
import app.pool.FactoryPools;
import app.pool.Poolable;
import app.pool.StateVerifier;

public final class LockedResource implements Resource, Poolable {
    public static final CreationConfig POOL = FactoryPools.create(20, new ResourceFactory());

    public final StateVerifier lock = new StateVerifier();
    public Resource wrapped;
    public boolean isLocked;
    public boolean isRecycled;

    @Override
    public Object get() {
        return wrapped.get();
    }

    @Override
    public Class getResourceClass() {
        return wrapped.getResourceClass();
    }

    @Override
    public int getSize() {
        return wrapped.getSize();
    }

    @Override
    public StateVerifier getLock() {
        return lock;
    }

    /**
     * Clears the lock and runs any recycle that was deferred meanwhile. For example, lock, then
     * recycle (this only sets isRecycled), then unlock: isLocked becomes false, and recycle then
     * runs in full.
     */
    public synchronized void unlock() {
        lock.throwIfRecycled();
        if (isLocked) {
            isLocked = false;
        } else {
            // Unlocking twice throws, so every unlock must pair with one lock.
            throw new IllegalStateException("Already unlocked");
        }

        if (isRecycled) {
            recycle();
        }
    }

    @Override
    public synchronized void recycle() {
        lock.throwIfRecycled();

        isRecycled = true;
        // While locked, only the flag is recorded; the wrapped resource stays live until unlock
        // calls back here.
        if (isLocked) {
            return;
        }

        wrapped.recycle();
        // The reference is dropped before the wrapper goes back to POOL, so a pooled wrapper never
        // holds the old resource.
        wrapped = null;
        POOL.release(this);
    }
}
