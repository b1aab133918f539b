/*
 * Decodes a store's value from its file with t0.g_2.a.a. close only sets an atomic flag, which
 * readFromFile checks first, refusing a closed store with IllegalStateException.
 */
package app.datastore

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

open class FileDataStore(
    val file: File
) : q0.a_2 {
    /**
     * Atomic, so a close on one thread is seen by reads on others; nothing ever resets it.
     */
    val closed = AtomicBoolean(false)

    override fun close() {
        closed.set(true)
    }

    companion object {
        @JvmStatic
        suspend fun readFromFile(store: FileDataStore): Any? {
            if (store.closed.get()) {
                throw IllegalStateException("This scope has already been closed.")
            }
            return try {
                FileInputStream(store.file).use { t0.g_2.a.a(it) }
            } catch (e: FileNotFoundException) {
                // Retry once if the file exists, otherwise start from an empty value
                if (store.file.exists()) {
                    // A second FileNotFoundException here is not caught and reaches the caller.
                    FileInputStream(store.file).use { t0.g_2.a.a(it) }
                } else {
                    t0.b_2(true)
                }
            }
        }
    }
}
