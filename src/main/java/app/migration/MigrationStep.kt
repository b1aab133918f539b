/*
 * The initializer that runs a store's migrations before its first read.
 */
package app.migration

import app.datastore.SuspendCollections
import app.datastore.r0

class MigrationStep(@JvmField val migrations: List<*>, @JvmField val tag: Any?, @JvmField val kind: Int) {
    suspend fun run(api: r0) {
        SuspendCollections.runAllSuspend(migrations, api)
    }
}
