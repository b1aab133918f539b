/*
 * Exposes the monotonic clock in milliseconds, including deep sleep, as a function object.
 */
package app.bridge

import android.os.SystemClock

/** Shared function reference to [SystemClock.elapsedRealtime]. */
object ElapsedRealtimeFunctionF : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
