/*
 * Connects a Flutter app to the Puffer native library, using a method channel for commands and an
 * event channel for callbacks. initialize validates the config and creates a native session. It
 * then stores the handle and the pending Flutter result, starts pollTask on the main looper, and
 * passes native init a Params object plus a PufferNativeListener that later answers that result.
 * Every other session command goes through requireSession, which rejects calls until a handle
 * exists. releaseSession is the single teardown path: it stops pollTask, resets the task counter
 * and pending result, and destroys the native handle.
 */
package com.valranex.modi

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.fragment.app.e_2
import app.bridge.PufferUpdateTask
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class GCloudPufferBridge(
    activity: MainActivity,
    messenger: BinaryMessenger,
) : MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    /**
     * The application context is used instead of the activity for the files directory and package
     * meta-data lookups.
     */
    val appContext = activity.applicationContext
    val methodChannel = MethodChannel(messenger, METHOD_CHANNEL)
    val eventChannel = EventChannel(messenger, EVENT_CHANNEL)
    @JvmField val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Both directories sit under the app's private files dir and are created on demand by
     * initialize.
     */
    val resourceDir = File(appContext.filesDir, "gcloud_puffer/res")
    val eifsDir = File(appContext.filesDir, "gcloud_puffer/eifs")
    /**
     * Counts download tasks the native side accepted: incremented in downloadDirectory and
     * downloadFile, updated by the listener on completion, and reset to 0 by releaseSession.
     */
    @JvmField val activeTaskCount = AtomicInteger(0)
    /**
     * A value of 0 means no session, and every native command checks it through requireSession.
     * These fields are Volatile so a write on one thread is seen by reads on another.
     */
    @Volatile @JvmField var sessionHandle = 0L
    @Volatile @JvmField var initialized = false
    @Volatile var eventSink: EventChannel.EventSink? = null
    /**
     * Set by initialize just before nativeInit, and cleared by the listener's onInitReturn, by
     * releaseSession, or by initialize itself when nativeInit returns false.
     */
    @Volatile @JvmField var pendingInitResult: MethodChannel.Result? = null
    /**
     * A Runnable posted to mainHandler while a session is live; it is removed before every repost
     * and on release, so at most one copy is queued.
     */
    val pollTask = PufferUpdateTask(this)

    /**
     * Registering in init means the bridge receives method calls and stream listeners as soon as
     * it is constructed.
     */
    init {
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Any Throwable from a branch becomes a PUFFER_NATIVE_ERROR reply whose message is the
        // error message or, failing that, the class name.
        try {
            // Session commands use requireSession(result)?.let: when there is no session,
            // requireSession has already sent the error and the block is skipped, so each call
            // gets one reply. Missing numeric arguments reach the native calls as 0, and missing
            // strings as empty.
            when (call.method) {
                "isAvailable" -> result.success(PufferNative.isAvailable)
                "getResourceRoot" -> result.success(resourceDir.absolutePath)
                "initialize" -> initialize(call.arguments, result)
                "uninitialize" -> {
                    releaseSession()
                    result.success(null)
                }
                "downloadDir" -> downloadDirectory(call, result)
                "downloadFile" -> downloadFile(call, result)
                "pauseTask" -> requireSession(result)?.let { handle ->
                    result.success(PufferNative.nativePauseTask(handle, longArg(call, "taskId")))
                }
                "resumeTask" -> requireSession(result)?.let { handle ->
                    result.success(PufferNative.nativeResumeTask(handle, longArg(call, "taskId")))
                }
                "removeTask" -> requireSession(result)?.let { handle ->
                    result.success(PufferNative.nativeRemoveTask(handle, longArg(call, "taskId")))
                }
                "getDirSize" -> requireSession(result)?.let { handle ->
                    result.success(
                        PufferNative.nativeGetBatchDirSizeCompressed(
                            handle,
                            stringArg(call, "dir"),
                            booleanArg(call, "subDir", true),
                        ),
                    )
                }
                "getDirStatus" -> requireSession(result)?.let { handle ->
                    val values = PufferNative.nativeGetBatchDirStatus(
                        handle,
                        stringArg(call, "dir"),
                        booleanArg(call, "subDir", true),
                    )
                    // Indices 0, 1 and 2 are read as total, ready and notReady; any array shorter
                    // than three, including an empty one, is reported as a query failure.
                    if (values.size < 3) {
                        result.error("PUFFER_QUERY_FAILED", "Puffer has no index entry for this directory.", null)
                    } else {
                        result.success(mapOf("total" to values[0], "ready" to values[1], "notReady" to values[2]))
                    }
                }
                "isFileReady" -> requireSession(result)?.let { handle ->
                    result.success(PufferNative.nativeIsFileReady(handle, longArg(call, "fileId")))
                }
                "getFileId" -> requireSession(result)?.let { handle ->
                    result.success(PufferNative.nativeGetFileId(handle, stringArg(call, "path")))
                }
                "getFileSize" -> requireSession(result)?.let { handle ->
                    result.success(PufferNative.nativeGetFileSizeCompressed(handle, longArg(call, "fileId")))
                }
                "getCurrentSpeed" -> requireSession(result)?.let { handle ->
                    result.success(PufferNative.nativeGetCurrentSpeed(handle))
                }
                else -> result.notImplemented()
            }
        } catch (error: Throwable) {
            Log.e(TAG, "Puffer bridge call ${call.method} failed.", error)
            result.error("PUFFER_NATIVE_ERROR", error.message ?: error.javaClass.simpleName, null)
        }
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // Only the latest sink is kept; a new listen replaces it, and onCancel sets it to null.
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    /**
     * Checks run in this order: config map, native availability, productId and serverUrl, then
     * directories. Each check returns an error before any session is touched. On success the reply
     * is deferred, and pendingInitResult holds it until PufferNativeListener.onInitReturn answers
     * it.
     */
    fun initialize(arguments: Any?, result: MethodChannel.Result) {
        @Suppress("UNCHECKED_CAST")
        val config = arguments as? Map<String, Any?> ?: return result.error(
            "PUFFER_INVALID_CONFIG",
            "Missing Puffer configuration.",
            null,
        )
        if (!PufferNative.isAvailable) {
            return result.error("PUFFER_SDK_MISSING", "GCloud Puffer native library is unavailable.", null)
        }
        val productId = int(config, "productId")
        val serverUrl = string(config, "serverUrl")
        // A productId that is 0, negative or missing fails here, and so does a serverUrl of only
        // spaces, because string() trims "  " down to empty.
        if (productId <= 0 || serverUrl.isBlank()) {
            return result.error("PUFFER_INVALID_CONFIG", "productId and serverUrl are required.", null)
        }
        // A failed mkdirs throws instead of replying, and onMethodCall turns that into a
        // PUFFER_NATIVE_ERROR reply.
        listOf(resourceDir, eifsDir).forEach { directory ->
            if (!directory.exists() && !directory.mkdirs()) {
                throw IllegalStateException("Unable to create app-private Puffer directory: ${directory.absolutePath}")
            }
        }
        // Any earlier session is destroyed before a new one is created, so this bridge never holds
        // two native handles at once.
        releaseSession()
        val handle = PufferNative.nativeCreate()
        if (handle == 0L) return result.error("PUFFER_INIT_FAILED", "CreatePuffer returned no session.", null)
        // The result, handle and flag are set before nativeInit is called, so the listener can
        // find the pending result when its init callback fires.
        pendingInitResult = result
        sessionHandle = handle
        initialized = true
        // Removing before posting keeps a single pollTask queued even when initialize runs more
        // than once.
        mainHandler.removeCallbacks(pollTask)
        mainHandler.post(pollTask)

        val params = PufferNative.Params().apply {
            this.eifsDir = this@GCloudPufferBridge.eifsDir.absolutePath
            sourceDir = resourceDir.absolutePath
            this.serverUrl = string(config, "serverUrl").trim().removePrefix("https://").removePrefix("http://").trim('/')
            this.productId = int(config, "productId")
            // gameId and gcloudGameId are filled by two separate calls to gcloudGameId, so the
            // manifest meta-data is read once for each field.
            gameId = this@GCloudPufferBridge.gcloudGameId()
            updateType = int(config, "updateType")
            dolphinProductId = int(config, "dolphinProductId")
            dolphinAppVersion = string(config, "dolphinAppVersion")
            dolphinResVersion = string(config, "dolphinResVersion")
            // Defaults apply only when a key is absent or unparseable; an explicit 0 is passed
            // through unchanged.
            maxDownloadTasks = int(config, "maxDownloadTasks", 6)
            maxDownloadsPerTask = int(config, "maxDownloadsPerTask", 3)
            maxConcurrentStreams = int(config, "maxConcurrentStreams", 1)
            showFileList = int(config, "showFileList")
            connectorType = int(config, "connectorType", 2)
            dnsModeType = int(config, "dnsModeType", 1)
            downloadEngine = int(config, "downloadEngine", 1)
            needCheck = boolean(config, "needCheck", false)
            needFileRestore = boolean(config, "needFileRestore", false)
            removeOldWhenUpdate = boolean(config, "removeOldWhenUpdate", true)
            enableSni = boolean(config, "enableSni", false)
            userId = string(config, "userId")
            gcloudGameId = this@GCloudPufferBridge.gcloudGameId()
            val metadata = readMetaData()
            // A missing key is logged but does not stop initialization, which continues with an
            // empty key.
            val requestKey = metadata?.getString("com.valranex.modi.GCloudGameKey").orEmpty().trim()
            if (requestKey.isEmpty()) {
                Log.e(TAG, "com.valranex.modi.GCloudGameKey is missing; Puffer will fail to authenticate.")
            }
            gcloudGameKey = requestKey
        }
        val started = PufferNative.nativeInit(
            handle,
            params,
            PufferNativeListener(this),
        )
        // On a false return, this method answers the call itself after clearing pendingInitResult
        // so the listener cannot answer it a second time, and it destroys the new session.
        if (!started) {
            pendingInitResult = null
            releaseSession()
            result.error("PUFFER_INIT_FAILED", "Puffer rejected the configuration.", null)
        }
    }

    /**
     * Sends the native task id back to Flutter. A task id of 0 means rejection, and only accepted
     * tasks increment activeTaskCount.
     */
    fun downloadDirectory(call: MethodCall, result: MethodChannel.Result) {
        val handle = requireSession(result) ?: return
        val taskId = PufferNative.nativeDownloadBatchDir(
            handle,
            stringArg(call, "dir"),
            booleanArg(call, "subDir", true),
            booleanArg(call, "force", false),
            priority(call),
        )
        if (taskId == 0L) {
            result.error("PUFFER_DOWNLOAD_REJECTED", "Puffer refused the batch download request.", null)
        } else {
            activeTaskCount.incrementAndGet()
            result.success(taskId)
        }
    }

    /**
     * Follows the same contract as downloadDirectory for a single fileId; a missing or unparseable
     * fileId reaches the native call as 0.
     */
    fun downloadFile(call: MethodCall, result: MethodChannel.Result) {
        val handle = requireSession(result) ?: return
        val taskId = PufferNative.nativeDownloadFile(
            handle,
            longArg(call, "fileId"),
            booleanArg(call, "force", false),
            priority(call),
        )
        if (taskId == 0L) {
            result.error("PUFFER_DOWNLOAD_REJECTED", "Puffer refused the download request.", null)
        } else {
            activeTaskCount.incrementAndGet()
            result.success(taskId)
        }
    }

    /** Returns the active session handle, or reports an error and returns null when none exists. */
    fun requireSession(result: MethodChannel.Result): Long? {
        // The handle is read once into a local, so the check and the return use the same value
        // even if another thread changes sessionHandle.
        val handle = sessionHandle
        if (handle == 0L) {
            result.error("PUFFER_NOT_INITIALIZED", "Initialize Puffer first.", null)
            return null
        }
        return handle
    }

    /**
     * The flag, poll and counter resets run on every call, but nativeDestroy runs only when a
     * handle exists. The handle is zeroed before destroy so later calls see no session. Exceptions
     * from nativeDestroy are swallowed by runCatching.
     */
    fun releaseSession() {
        initialized = false
        mainHandler.removeCallbacks(pollTask)
        activeTaskCount.set(0)
        val pending = pendingInitResult
        pendingInitResult = null
        pending?.error("PUFFER_INIT_FAILED", "Puffer session was released before initialization finished.", null)
        val handle = sessionHandle
        if (handle == 0L) return
        sessionHandle = 0L
        runCatching { PufferNative.nativeDestroy(handle) }
    }

    /**
     * Prefers the string meta-data parsed as a Long, then an integer entry under the same key, and
     * otherwise 0. Example: " 1234 " gives 1234, an integer entry falls through to getInt, and no
     * meta-data at all gives 0.
     */
    fun gcloudGameId(): Long {
        val metadata = readMetaData()
        val fromString = metadata?.getString(GAME_ID_META)?.trim()?.toLongOrNull()
        val value = when {
            metadata == null -> 0L
            fromString != null -> fromString
            else -> metadata.getInt(GAME_ID_META, 0).toLong()
        }
        if (value == 0L) {
            Log.e(TAG, "$GAME_ID_META is missing; Puffer will fail to authenticate.")
        }
        return value
    }

    fun readMetaData(): Bundle? {
        // PackageManager failures are caught and logged, and the caller gets null instead of an
        // exception. A successful lookup can also yield null when the app declares no meta-data.
        val metadata = runCatching {
            appContext.packageManager.getApplicationInfo(
                appContext.packageName,
                PackageManager.GET_META_DATA,
            ).metaData
        }
        metadata.exceptionOrNull()?.let { failure ->
            Log.e(TAG, "Unable to read the merged manifest meta-data.", failure)
        }
        return metadata.getOrNull()
    }

    companion object {
        private const val TAG = "GCloudPufferBridge"
        private const val METHOD_CHANNEL = "com.ixtelor/gcloud_puffer"
        private const val EVENT_CHANNEL = "com.ixtelor/gcloud_puffer/events"
        private const val GAME_ID_META = "GCloud.GCloud.GameId"

        @JvmStatic
        fun sendEvent(bridge: GCloudPufferBridge, name: String, values: Map<String, Any>) {
            // Posts to mainHandler a runnable built from the bridge, name and values, so events
            // are dispatched from the main looper in the order they were posted.
            bridge.mainHandler.post(e_2(bridge, name, values, 13))
        }

        @JvmStatic
        fun longArg(call: MethodCall, key: String): Long = when (val value = call.argument<Any>(key)) {
            is Number -> value.toLong()
            else -> value?.toString()?.toLongOrNull() ?: 0L
        }

        @JvmStatic
        fun stringArg(call: MethodCall, key: String): String = call.argument<Any>(key)?.toString()?.trim().orEmpty()

        @JvmStatic
        fun booleanArg(call: MethodCall, key: String, defaultValue: Boolean): Boolean = when (val value = call.argument<Any>(key)) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String -> value.equals("true", true) || value == "1"
            else -> defaultValue
        }

        @JvmStatic
        fun priority(call: MethodCall): Int = when (val value = call.argument<Any>("priority")) {
            is Number -> value.toInt()
            else -> value?.toString()?.toIntOrNull() ?: 0
        }

        @JvmStatic
        fun int(map: Map<String, Any?>, key: String, defaultValue: Int = 0): Int = when (val value = map[key]) {
            is Number -> value.toInt()
            else -> value?.toString()?.toIntOrNull() ?: defaultValue
        }

        @JvmStatic
        fun string(map: Map<String, Any?>, key: String): String = map[key]?.toString()?.trim().orEmpty()

        @JvmStatic
        fun boolean(map: Map<String, Any?>, key: String, defaultValue: Boolean): Boolean = when (val value = map[key]) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String -> value.equals("true", true) || value == "1"
            else -> defaultValue
        }
    }
}
