/*
 * A bounded object pool: release keeps up to max instances, acquire hands the last one back.
 */
package app.core;

public class BasePool<T> {
    private final Object[] pool;
    private int size;

    /** The second argument is the pool's kind tag. */
    public BasePool(int max, int kind) {
        if (max <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        pool = new Object[max];
    }

    @SuppressWarnings("unchecked")
    public T acquire() {
        if (size == 0) {
            return null;
        }
        T instance = (T) pool[--size];
        pool[size] = null;
        return instance;
    }

    public boolean release(T instance) {
        for (int i = 0; i < size; i++) {
            if (pool[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (size < pool.length) {
            pool[size++] = instance;
            return true;
        }
        return false;
    }
}
