// Stand-in for the JNI front of GCloud's Dolphin update library (libgcloud's Dolphin module).
package com.valranex.modi

import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * Runs Dolphin's update flow from its Params. checkAppUpdate asks the version server
 * ("http://" + versionUrl, or cdnVersionUrl when enableCdnGetVersion, with ?app=&res= appended) for
 * {"version","forced","app","size","url","message"}, compares it with appVersion (an app update) or
 * srcVersion (resources) and reports onVersionInfo; continueUpdate(true) downloads "url" into
 * updatePath with onProgress, then reports onNoticeInstallApk (app) or onSuccess (resources).
 * Listener calls come from a worker thread.
 */
object DolphinNative {
    const val ERROR_CONFIG = 1
    const val ERROR_AUTH = 2
    const val ERROR_NETWORK = 3
    const val ERROR_BAD_VERSION = 4
    const val STAGE_VERSION_CHECK = 1
    const val STAGE_DOWNLOAD = 2

    /** Test hook: whether the native library is in the app. */
    @Volatile @JvmField var available = true

    private val handles = AtomicLong()
    private val sessions = ConcurrentHashMap<Long, Session>()
    private val lastErrors = ConcurrentHashMap<Long, Int>()

    fun isAvailable(): Boolean = available

    fun nativeCreate(): Long = if (available) handles.incrementAndGet() else 0L

    fun nativeInit(handle: Long, params: Params, listener: Listener): Boolean {
        val valid = params.updateUrl.isNotBlank() && params.updatePath.isNotBlank() &&
            version(params.appVersion) != null && version(params.srcVersion) != null
        if (!valid) {
            lastErrors[handle] = ERROR_CONFIG
            return false
        }
        sessions[handle] = Session(params, listener)
        return true
    }

    fun nativeGetLastError(handle: Long): Int = lastErrors[handle] ?: 0

    /** Callbacks are delivered from the worker, so the timer has nothing left to pump. */
    fun nativeOnTimer(handle: Long) {}

    fun nativeCheckAppUpdate(handle: Long) {
        val s = sessions[handle] ?: return
        Thread { s.check() }.start()
    }

    fun nativeContinueUpdate(handle: Long, shouldContinue: Boolean) {
        val s = sessions[handle] ?: return
        if (shouldContinue) Thread { s.download() }.start() else s.pending = null
    }

    fun nativeCancelUpdate(handle: Long) {
        sessions[handle]?.cancelled = true
    }

    fun nativeDestroy(handle: Long) {
        sessions.remove(handle)?.cancelled = true
        lastErrors.remove(handle)
    }

    private fun version(text: String): List<Int>? {
        val parts = text.trim().split('.')
        if (parts.size !in 1..4) return null
        return parts.map { it.toIntOrNull() ?: return null } + List(4 - parts.size) { 0 }
    }

    private fun newer(a: List<Int>, b: List<Int>): Boolean =
        a.zip(b).firstOrNull { it.first != it.second }?.let { it.first > it.second } ?: false

    private class Session(val p: Params, val l: Listener) {
        @Volatile var cancelled = false
        @Volatile var pending: JSONObject? = null

        fun check() {
            cancelled = false
            if (p.gcloudGameId == 0L || p.gcloudGameKey.isEmpty() || p.appIdentityKey.isEmpty()) {
                return l.onError(ERROR_AUTH, STAGE_VERSION_CHECK)
            }
            val base = if (p.enableCdnGetVersion) p.cdnVersionUrl else p.versionUrl
            val doc = try {
                JSONObject(StandInHttp.get("$base?app=${p.appVersion}&res=${p.srcVersion}"))
            } catch (e: Exception) {
                return l.onError(ERROR_NETWORK, STAGE_VERSION_CHECK)
            }
            val isApp = doc.optBoolean("app")
            val server = version(doc.optString("version")) ?: return l.onError(ERROR_BAD_VERSION, STAGE_VERSION_CHECK)
            val local = version(if (isApp) p.appVersion else p.srcVersion)!!
            // updateType 1 (program only) leaves resource versions alone.
            val need = newer(server, local) && (isApp || p.updateType != 1)
            val size = doc.optLong("size")
            l.onVersionInfo(need, doc.optBoolean("forced"), isApp, server[0], server[1], server[2], server[3],
                if (need) size else 0L, size)
            doc.optString("message").takeIf { it.isNotEmpty() }?.let { l.onActionMsg(it) }
            if (need) pending = doc else l.onSuccess()
        }

        fun download() {
            val doc = pending ?: return
            pending = null
            val isApp = doc.optBoolean("app")
            val url = doc.optString("url")
            val target = File(p.updatePath, url.substringAfterLast('/').ifEmpty { if (isApp) "update.apk" else "update.res" })
            val ok = try {
                StandInHttp.download(url, target) { done, total ->
                    if (!cancelled) l.onProgress(STAGE_DOWNLOAD, done, total)
                    !cancelled
                }
            } catch (e: Exception) {
                false
            }
            when {
                cancelled -> {}
                !ok -> l.onError(ERROR_NETWORK, STAGE_DOWNLOAD)
                isApp -> l.onNoticeInstallApk(target.absolutePath)
                else -> l.onSuccess()
            }
        }
    }

    class Params {
        var channelId = 0
        var updateType = 0
        var isGrayUpdate = false
        var isCheckFileMd5 = true
        var openDebugLog = false
        var openErrorLog = true
        var isCreateDiffFlist = true
        var enableCdnGetVersion = false
        var versionGetMode = 1
        var enableSni = false
        var enableRemoveInvalidFilelist = true
        var maxDownloadTasks = 0
        var maxDownloadsPerTask = 0
        var minDownloadGapSize = 0
        var maxConcurrentStreams = 0
        var connectorType = 0
        var dnsModeType = 0
        var updateUrl = ""
        var versionUrl = ""
        var appVersion = ""
        var srcVersion = ""
        var cdnVersionUrl = ""
        var updatePath = ""
        var dolphinPath = ""
        var diffExtractPath = ""
        var packageExtractPath = ""
        var sdCardPath = ""
        var predownloadPath = ""
        var appIdentityKey = ""
        var gcloudGameId = 0L
        var gcloudGameKey = ""
        var userId = ""
        var worldId = ""
    }

    interface Listener {
        fun onProgress(stage: Int, current: Long, total: Long)
        fun onVersionInfo(isNeedUpdate: Boolean, isForcedUpdating: Boolean, isAppUpdating: Boolean, major: Int,
            minor: Int, patch: Int, build: Int, needDownloadSize: Long, totalDownloadSize: Long)
        fun onNoticeInstallApk(apkPath: String)
        fun onActionMsg(actionMessage: String)
        fun onError(errorCode: Int, errorType: Int)
        fun onSuccess()
    }
}
