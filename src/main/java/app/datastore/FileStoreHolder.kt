/*
 * Holds a file producer and keys files through CanonicalPathProducer; the companion's set and lock
 * are shared by every holder rather than kept per instance.
 */
package app.datastore

import androidx.lifecycle.o0_2
import java.io.File
import java.util.LinkedHashSet
import app.datastore.z0_2

internal class FileStoreHolder(
    @JvmField val produceFile: o0_2
) {
    @JvmField
    val coordinatorProducer: (File) -> z0_2 =
        CanonicalPathProducer

    companion object {
        @JvmField
        val activeFiles = LinkedHashSet<Any>()

        @JvmField
        val lock = Any()
    }
}
