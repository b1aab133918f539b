// Stand-in for the JNI front of GCloud's Puffer on-demand download library.
package com.valranex.modi

import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicLong

/**
 * Runs Puffer's flow from its Params. init reads the server's index ("http://" + serverUrl +
 * "/index?product=<productId>": {"version","description","userDefine","files":[{"id","path","size"}]});
 * downloads fetch serverUrl + "/files/" + path into sourceDir. As in the library, listener calls are
 * queued by worker threads and delivered by nativeUpdate on the caller's (the bridge's poll) thread.
 */
object PufferNative {
    const val ERROR_AUTH = 2
    const val ERROR_NETWORK = 3

    /** Test hook: whether the native library is in the app. */
    @Volatile var isAvailable = true

    private val handles = AtomicLong()
    private val taskIds = AtomicLong()
    private val sessions = ConcurrentHashMap<Long, Session>()

    fun nativeCreate(): Long = if (isAvailable) handles.incrementAndGet() else 0L

    fun nativeInit(handle: Long, params: Params, listener: Listener): Boolean {
        if (params.serverUrl.isBlank() || params.sourceDir.isBlank() || params.productId <= 0) return false
        val s = Session(params, listener)
        sessions[handle] = s
        Thread { s.init() }.start()
        return true
    }

    fun nativeDestroy(handle: Long) {
        sessions.remove(handle)?.tasks?.values?.forEach { it.removed = true }
    }

    /** Delivers the queued callbacks. */
    fun nativeUpdate(handle: Long) {
        val s = sessions[handle] ?: return
        while (true) (s.events.poll() ?: return).invoke(s.listener)
    }

    fun nativeDownloadFile(handle: Long, fileId: Long, force: Boolean, priority: Int): Long {
        val s = sessions[handle] ?: return 0L
        val entry = s.files[fileId] ?: return 0L
        return s.start(listOf(entry), force, batch = false)
    }

    fun nativeDownloadBatchDir(handle: Long, dir: String, subDir: Boolean, force: Boolean, priority: Int): Long {
        val s = sessions[handle] ?: return 0L
        val entries = s.under(dir, subDir)
        return if (entries.isEmpty()) 0L else s.start(entries, force, batch = true)
    }

    fun nativePauseTask(handle: Long, taskId: Long): Boolean = task(handle, taskId)?.let { it.paused = true; true } ?: false

    fun nativeResumeTask(handle: Long, taskId: Long): Boolean = task(handle, taskId)?.let { it.paused = false; true } ?: false

    fun nativeRemoveTask(handle: Long, taskId: Long): Boolean =
        sessions[handle]?.tasks?.remove(taskId)?.let { it.removed = true; true } ?: false

    fun nativeGetBatchDirSizeCompressed(handle: Long, dir: String, subDir: Boolean): Long =
        sessions[handle]?.under(dir, subDir)?.sumOf { it.size } ?: 0L

    /** [total, ready, notReady]; empty when the index has no entry under dir. */
    fun nativeGetBatchDirStatus(handle: Long, dir: String, subDir: Boolean): LongArray {
        val s = sessions[handle] ?: return LongArray(0)
        val entries = s.under(dir, subDir)
        if (entries.isEmpty()) return LongArray(0)
        val ready = entries.count { s.ready(it) }.toLong()
        return longArrayOf(entries.size.toLong(), ready, entries.size - ready)
    }

    fun nativeIsFileReady(handle: Long, fileId: Long): Boolean =
        sessions[handle]?.let { s -> s.files[fileId]?.let { s.ready(it) } } ?: false

    fun nativeGetFileId(handle: Long, path: String): Long =
        sessions[handle]?.files?.values?.firstOrNull { it.path == path.trimStart('/') }?.id ?: 0L

    fun nativeGetFileSizeCompressed(handle: Long, fileId: Long): Long = sessions[handle]?.files?.get(fileId)?.size ?: 0L

    /** Bytes per second over the last second of downloading. */
    fun nativeGetCurrentSpeed(handle: Long): Long = sessions[handle]?.speed() ?: 0L

    private fun task(handle: Long, taskId: Long) = sessions[handle]?.tasks?.get(taskId)

    private class Entry(val id: Long, val path: String, val size: Long)

    private class Task {
        @Volatile var paused = false
        @Volatile var removed = false
    }

    private class Session(val p: Params, val listener: Listener) {
        val events = ConcurrentLinkedQueue<(Listener) -> Unit>()
        val files = ConcurrentHashMap<Long, Entry>()
        val tasks = ConcurrentHashMap<Long, Task>()
        private val recent = ConcurrentLinkedQueue<Pair<Long, Long>>()

        fun init() {
            if (p.gcloudGameId == 0L || p.gcloudGameKey.isEmpty()) {
                events.add { it.onInitReturn(false, ERROR_AUTH) }
                return
            }
            val doc = try {
                JSONObject(StandInHttp.get("${p.serverUrl}/index?product=${p.productId}"))
            } catch (e: Exception) {
                events.add { it.onInitReturn(false, ERROR_NETWORK) }
                return
            }
            val list = doc.optJSONArray("files")
            val count = (list?.length() ?: 0).toLong()
            for (i in 0 until count.toInt()) {
                val f = list!!.getJSONObject(i)
                val e = Entry(f.getLong("id"), f.getString("path").trimStart('/'), f.optLong("size"))
                files[e.id] = e
                events.add { it.onInitProgress(1, i + 1L, count) }
            }
            val v = doc.optString("version").split('.').map { it.toIntOrNull() ?: 0 } + listOf(0, 0, 0, 0)
            events.add { it.onVersionInfo(v[0], v[1], v[2], v[3], doc.optString("description"), doc.optString("userDefine")) }
            if (p.showFileList != 0) files.values.sortedBy { it.id }.forEach { e ->
                val ready = ready(e)
                events.add { it.onPufferFileListItem(e.path, if (ready) 1 else 0) }
            }
            events.add { it.onInitReturn(true, 0) }
        }

        fun under(dir: String, subDir: Boolean): List<Entry> {
            val prefix = dir.trim('/').let { if (it.isEmpty()) "" else "$it/" }
            return files.values.filter { it.path.startsWith(prefix) && (subDir || '/' !in it.path.removePrefix(prefix)) }
                .sortedBy { it.id }
        }

        fun ready(e: Entry) = File(p.sourceDir, e.path).let { it.isFile && it.length() == e.size }

        fun speed(): Long {
            val now = System.currentTimeMillis()
            recent.removeIf { it.first < now - 1000 }
            return recent.sumOf { it.second }
        }

        fun start(entries: List<Entry>, force: Boolean, batch: Boolean): Long {
            val id = taskIds.incrementAndGet()
            val task = Task()
            this.tasks[id] = task
            Thread { run(id, task, entries, force, batch) }.start()
            return id
        }

        private fun run(id: Long, task: Task, entries: List<Entry>, force: Boolean, batch: Boolean) {
            val total = entries.sumOf { it.size }
            var base = 0L
            var failed = 0
            for (e in entries) {
                var last = 0L
                val ok = (!force && ready(e)) || try {
                    StandInHttp.download("${p.serverUrl}/files/${e.path}", File(p.sourceDir, e.path)) { done, size ->
                        while (task.paused && !task.removed) Thread.sleep(20)
                        recent.add(System.currentTimeMillis() to done - last)
                        last = done
                        if (batch) events.add { it.onDownloadBatchProgress(id, base + done, total) }
                        else events.add { it.onDownloadProgress(id, done, size) }
                        !task.removed
                    }
                } catch (ex: Exception) {
                    false
                }
                if (task.removed) return
                if (!ok) failed++
                base += e.size
                if (!batch) events.add { it.onDownloadReturn(id, e.id, ok, if (ok) 0 else ERROR_NETWORK) }
            }
            tasks.remove(id)
            if (batch) {
                val summary = "${entries.size - failed}/${entries.size}"
                events.add { it.onDownloadBatchReturn(id, 0L, failed == 0, if (failed == 0) 0 else ERROR_NETWORK, 0, summary) }
            }
        }
    }

    class Params {
        var eifsDir = ""
        var sourceDir = ""
        var serverUrl = ""
        var productId = 0
        var gameId = 0L
        var updateType = 0
        var dolphinProductId = 0
        var dolphinAppVersion = ""
        var dolphinResVersion = ""
        var maxDownloadTasks = 0
        var maxDownloadsPerTask = 0
        var maxConcurrentStreams = 0
        var showFileList = 0
        var connectorType = 0
        var dnsModeType = 0
        var downloadEngine = 0
        var needCheck = false
        var needFileRestore = false
        var removeOldWhenUpdate = true
        var enableSni = false
        var userId = ""
        var gcloudGameId = 0L
        var gcloudGameKey = ""
    }

    interface Listener {
        fun onInitProgress(stage: Int, current: Long, total: Long)
        fun onInitReturn(success: Boolean, errorCode: Int)
        fun onVersionInfo(major: Int, minor: Int, patch: Int, build: Int, description: String, userDefine: String)
        fun onDownloadProgress(taskId: Long, current: Long, total: Long)
        fun onDownloadReturn(taskId: Long, fileId: Long, success: Boolean, errorCode: Int)
        fun onDownloadBatchProgress(taskId: Long, current: Long, total: Long)
        fun onDownloadBatchReturn(taskId: Long, fileId: Long, success: Boolean, errorCode: Int, batchType: Int, summary: String)
        fun onExtractProgress(taskId: Long, current: Long, total: Long)
        fun onPufferFileListItem(fileName: String, status: Int)
    }
}
