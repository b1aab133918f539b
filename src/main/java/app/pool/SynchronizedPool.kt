/*
 * Wraps BasePool so that every acquire and release runs while holding one shared lock, letting
 * several threads use the pool.
 */
package app.pool

import app.core.BasePool

/**
 * Simple synchronized pool of objects.
 *
 * @param T The pooled type.
 */
internal class SynchronizedPool<T : Any>(max : Int) : BasePool<T>(max, 6) {
    @JvmField
    val lock = Object()

    override fun release(instance : T) : Boolean {
        return synchronized(lock){
            super.release(instance)
        }
    }

    override fun acquire() : T? {
        return synchronized(lock) {
            super.acquire()
        }
    }
}
