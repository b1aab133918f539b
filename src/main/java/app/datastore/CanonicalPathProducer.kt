/*
 * Wraps each file's canonical absolute path in a z0_2, so links and relative forms of one file
 * give the same path; canonicalFile can throw IOException.
 */
package app.datastore

import java.io.File
import app.datastore.z0_2

internal object CanonicalPathProducer : (File) -> z0_2 {
    override fun invoke(file: File): z0_2 = z0_2(file.canonicalFile.absolutePath)
}
