/*
 * A file-backed Preferences store. The first read runs the initializers (migrations) and reads
 * the file; data replays the current value and every later one; an update runs the transform
 * under a lock and, when the value changed, writes it to a temp file moved over the store file.
 * One file may back one active store only.
 */
package app.datastore

import app.bridge.BridgeCallback
import app.migration.MigrationStep
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class StoreCore internal constructor(
    private val storage: FileStoreHolder,
    private val initTasks: List<Any?>,
    corruptionHandler: Any?,
    scope: BridgeCallback
) : q0.h_2 {
    private val mutex = Mutex()
    private val current = MutableStateFlow<Any?>(null)
    private val file: File by lazy { openFile() }

    private val data = object : gf.d_2 {
        override suspend fun collect(collector: FlowCollector<Any?>) {
            readIfNeeded()
            current.filterNotNull().collect(collector)
        }
    }

    override fun getData(): gf.d_2 = data

    @Suppress("UNCHECKED_CAST")
    override fun j(transform: Function2<*, *, *>, continuation: pe.g_2): Any? {
        val update: suspend () -> Any? = { update(transform as suspend (Any?) -> Any?) }
        return update.startCoroutineUninterceptedOrReturn(continuation)
    }

    private suspend fun update(transform: suspend (Any?) -> Any?): Any? = mutex.withLock {
        readLocked()
        val old = current.value
        val next = transform(old)
        if (next != old) {
            write(next as t0.b_2)
            current.value = next
        }
        next
    }

    private suspend fun readIfNeeded() {
        if (current.value == null) {
            mutex.withLock { readLocked() }
        }
    }

    private suspend fun readLocked() {
        if (current.value != null) {
            return
        }
        val api = object : k_2() {
            override suspend fun a(transform: suspend (Any?) -> Any?) {
                val next = transform(read())
                write(next as t0.b_2)
            }
        }
        for (task in initTasks) {
            (task as MigrationStep).run(api)
        }
        current.value = read()
    }

    private suspend fun read(): Any? = FileDataStore.readFromFile(FileDataStore(file))

    private fun write(value: t0.b_2) {
        val dir = file.parentFile
        if (dir != null && !dir.exists()) {
            dir.mkdirs()
        }
        val temp = File(file.absolutePath + ".tmp")
        FileOutputStream(temp).use {
            t0.g_2.a.b(value, it)
            it.fd.sync()
        }
        if (!temp.renameTo(file)) {
            throw IOException("Unable to rename $temp to $file")
        }
    }

    private fun openFile(): File {
        val file = storage.produceFile.invoke()
        val key = storage.coordinatorProducer(file).path
        synchronized(FileStoreHolder.lock) {
            check(!FileStoreHolder.activeFiles.contains(key)) {
                "There are multiple DataStores active for the same file: $key. You should either " +
                    "maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file."
            }
            FileStoreHolder.activeFiles.add(key)
        }
        return file
    }
}
