/*
 * Runs a transformation through the k_2 context's a method, then runs every collected clean-up
 * action. The transformation hands back the starting data unchanged only when the list is empty.
 */
package app.datastore

import java.util.ArrayList
import app.datastore.k_2
import app.datastore.r0

object SuspendCollections {
    @JvmStatic
    suspend fun runAllSuspend(
        list: List<Any?>,
        context: r0
    ) {
        val cleanUps = ArrayList<suspend () -> Unit>()
        (context as k_2).a { startingData: Any? ->
            // Entries have no usable type: a non-null one fails the cast, a null one has nothing to call
            for (entry in list) {
                if (entry != null) {
                    throw ClassCastException()
                }
                throw NullPointerException()
            }
            startingData
        }
        var failure: Throwable? = null
        // All clean-ups run even after one fails; the first error is thrown with the later ones
        // attached as suppressed.
        for (cleanUp in cleanUps) {
            try {
                cleanUp()
            } catch (e: Throwable) {
                if (failure == null) {
                    failure = e
                } else {
                    failure.addSuppressed(e)
                }
            }
        }
        if (failure != null) {
            throw failure
        }
    }
}
