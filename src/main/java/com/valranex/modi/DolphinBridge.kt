/*
 * Exposes the GCloud Dolphin update SDK to Flutter, with a method channel for commands and an
 * event channel for callbacks. initialize validates the Dart config map, creates the app-private
 * folders, tears down any earlier instance, builds DolphinNative.Params and stores the native
 * handle; the other commands require that handle. While an update is active, a main-thread
 * runnable calls nativeOnTimer every ten seconds. DolphinEventForwarder relays native callbacks
 * through postEvent, which delivers them to the current event sink on the main thread. release
 * stops polling and destroys the handle; uninitialize calls it, and so does every new initialize.
 */
package com.valranex.modi

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tencent.gcloud.GCloud
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * Bridges the GCloud Dolphin SDK to Flutter.
 *
 * Dolphin configuration is built from a fixed set of fields of the Flutter
 * configuration map; other keys are ignored.
 *
 * Native Dolphin callbacks are posted to Android's main thread before they
 * are forwarded to Dart.
 */
class DolphinBridge(
    activity: MainActivity,
    messenger: BinaryMessenger,
) : MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    /**
     * Only the application context is kept, so the bridge never holds a reference to the activity
     * passed in.
     */
    private val context: Context = activity.applicationContext
    val methodChannel = MethodChannel(
        messenger,
        "com.ixtelor/gcloud_dolphin",
    )
    val eventChannel = EventChannel(
        messenger,
        "com.ixtelor/gcloud_dolphin/events",
    )
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * All four folders live under the app's private files directory, and initialize creates them
     * before the SDK receives their paths.
     */
    private val sourceDir = File(context.filesDir, "gcloud_dolphin/source")
    private val tempDir = File(context.filesDir, "gcloud_dolphin/temp")
    private val apolloDir = File(context.filesDir, "gcloud_dolphin/apollo")
    private val logDir = File(context.filesDir, "gcloud_dolphin/log")
    /**
     * Reads the handle once, then ticks the SDK and reschedules itself only while a handle exists
     * and updating is set. release clears both, so the chain ends at its next run.
     */
    val pollRunnable: Runnable = Runnable {
        val handle = nativeHandle
        if (handle != 0L && updating) {
            DolphinNative.nativeOnTimer(handle)
            mainHandler.postDelayed(pollRunnable, POLL_INTERVAL_MS)
        }
    }

    @Volatile
    var eventSink: EventChannel.EventSink? = null

    @Volatile
    private var nativeHandle: Long = 0L

    @Volatile
    var updating: Boolean = false

    init {
        methodChannel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
    }

    override fun onListen(
        arguments: Any?,
        events: EventChannel.EventSink?,
    ) {
        // Events posted while no listener is attached are dropped, because postEvent checks the
        // sink only when it runs.
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
        eventSink = null
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        // Any throwable from a command is logged and returned as DOLPHIN_NATIVE_ERROR, including
        // the directory error raised in initialize. The error carries the exception's message, or
        // its class name if there is none.
        try {
            when (call.method) {
                "isAvailable" -> result.success(DolphinNative.isAvailable())
                "initialize" -> initialize(call.arguments, result)
                "checkResourceUpdate" -> {
                    val handle = requireHandle(result) ?: return
                    DolphinNative.nativeCheckAppUpdate(handle)
                    result.success(null)
                }
                "continueUpdate" -> {
                    val handle = requireHandle(result) ?: return
                    // Only a Boolean true continues the update. A missing map, a missing key or
                    // the string "true" all count as false.
                    val shouldContinue = (call.arguments as? Map<*, *>)
                        ?.get("shouldContinue") == true
                    DolphinNative.nativeContinueUpdate(handle, shouldContinue)
                    result.success(null)
                }
                "cancelUpdate" -> {
                    val handle = requireHandle(result) ?: return
                    DolphinNative.nativeCancelUpdate(handle)
                    result.success(null)
                }
                "uninitialize" -> {
                    release()
                    result.success(null)
                }
                "getDownloadRoot" -> result.success(sourceDir.absolutePath)
                else -> result.notImplemented()
            }
        } catch (error: Throwable) {
            Log.e(
                "GCloudDolphinBridge",
                "Dolphin bridge call ${call.method} failed.",
                error,
            )
            result.error(
                "DOLPHIN_NATIVE_ERROR",
                error.message ?: error.javaClass.simpleName,
                null,
            )
        }
    }

    private fun initialize(
        arguments: Any?,
        result: MethodChannel.Result,
    ) {
        // Each validation failure below returns before release runs, so a rejected call leaves any
        // earlier instance and its polling untouched.
        val config = arguments as? Map<*, *>
        if (config == null) {
            result.error(
                "DOLPHIN_INVALID_CONFIG",
                "Missing Dolphin configuration.",
                null,
            )
            return
        }
        if (!DolphinNative.isAvailable()) {
            result.error(
                "DOLPHIN_SDK_MISSING",
                "GCloud Dolphin classes are unavailable.",
                null,
            )
            return
        }

        // The config gameId is only checked here; the game id passed to Dolphin comes from the
        // manifest meta-data further down. A missing or unparsable number reads as 0 and fails the
        // check.
        val gameId = getLong(config, "gameId")
        val channelId = getLong(config, "channelId")
        val updateUrl = getString(config, "updateUrl")
        val appVersion = getString(config, "appVersion")
        val resourceVersion = getString(config, "resourceVersion")
        if (
            gameId <= 0L ||
            channelId <= 0L ||
            updateUrl.isBlank() ||
            appVersion.isBlank() ||
            resourceVersion.isBlank()
        ) {
            result.error(
                "DOLPHIN_INVALID_CONFIG",
                "gameId, channelId, updateUrl, appVersion and resourceVersion are required.",
                null,
            )
            return
        }

        // The folders are made before release, so a failure here throws to onMethodCall while the
        // earlier instance keeps running.
        listOf(sourceDir, tempDir, apolloDir, logDir).forEach { directory ->
            if (!directory.exists() && !directory.mkdirs()) {
                error("Unable to create app-private Dolphin directory: ${directory.absolutePath}")
            }
        }
        release()

        // GCloud core is initialized reflectively through its static instance.
        val coreCreate = runCatching {
            val instance = GCloud::class.java.getField("Instance").get(null)
            GCloud::class.java
                .getMethod("initialize", Context::class.java)
                .invoke(instance, context)
        }
        // A failed core initialize is only logged, and creation of the Dolphin instance is still
        // attempted.
        coreCreate.exceptionOrNull()?.let { error ->
            Log.w(
                "GCloudDolphinBridge",
                "GCloud core initialize reported an error.",
                error,
            )
        }

        val handle = DolphinNative.nativeCreate()
        // release has already run at this point, so failing here leaves the bridge with no
        // instance.
        if (handle == 0L) {
            result.error(
                "DOLPHIN_CREATE_FAILED",
                "CreateDolphin returned no instance.",
                null,
            )
            return
        }

        // Strips one scheme prefix, checking https first, then trims leading and trailing slashes,
        // leaving only host and path.
        val cleanedUpdateUrl = getString(config, "updateUrl")
            .removePrefix("https://")
            .removePrefix("http://")
            .trim('/')
        // Splits the value on commas, semicolons and newlines and keeps the first non-blank
        // trimmed entry, so " , a ; b" yields "a". An empty result disables CDN version lookup and
        // selects version mode 1 instead of 4.
        val cdnVersionUrl = getString(config, "cdnVersionUrl")
            .split(',', ';', '\n')
            .mapNotNull { it.trim().takeIf(String::isNotEmpty) }
            .firstOrNull()
            .orEmpty()
        val cdnVersionEnabled = cdnVersionUrl.isNotEmpty()

        val params = DolphinNative.Params().apply {
            this.channelId = getLong(config, "channelId").toInt()
            // Only "programOnly" selects 1; any other value, including a missing one, selects 2.
            updateType = when (getString(config, "updateType")) {
                "programOnly" -> 1
                else -> 2
            }
            isGrayUpdate = getBoolean(config, "grayUpdate", false)
            isCheckFileMd5 = getBoolean(config, "checkFileMd5", true)
            openDebugLog = false
            openErrorLog = true
            isCreateDiffFlist = true
            enableCdnGetVersion = cdnVersionEnabled
            versionGetMode = if (cdnVersionEnabled) 4 else 1
            enableSni = getBoolean(config, "enableSni", false)
            enableRemoveInvalidFilelist = true

            maxDownloadTasks = getInt(config, "maxDownloadTasks", 6)
            maxDownloadsPerTask = getInt(config, "maxDownloadsPerTask", 3)
            minDownloadGapSize = getInt(config, "minDownloadGapSize", 256 * 1024)
            maxConcurrentStreams = getInt(config, "maxConcurrentStreams", 1)
            connectorType = getInt(config, "connectorType", 1)
            dnsModeType = getInt(config, "dnsModeType", 1)

            this.updateUrl = cleanedUpdateUrl

            // Without an explicit version URL, the update URL is used.
            val cleanedVersionUrl = getString(config, "versionUrl")
                .removePrefix("https://")
                .removePrefix("http://")
                .trim('/')
            versionUrl = cleanedVersionUrl.ifBlank { cleanedUpdateUrl }
            this.appVersion = getString(config, "appVersion")
            srcVersion = getString(config, "resourceVersion")
            this.cdnVersionUrl = cdnVersionUrl

            // Downloads and both kinds of extraction share sourceDir, which is the path
            // getDownloadRoot reports. sdCardPath and predownloadPath share tempDir.
            updatePath = sourceDir.absolutePath
            dolphinPath = apolloDir.absolutePath

            // Archives are extracted directly into the source root.
            diffExtractPath = sourceDir.absolutePath
            packageExtractPath = sourceDir.absolutePath
            sdCardPath = tempDir.absolutePath
            predownloadPath = tempDir.absolutePath

            // A missing key is only logged, and Dolphin receives an empty string.
            appIdentityKey = context.readMetaData()
                ?.getString("com.valranex.modi.DolphinAppIdentityKey")
                ?.trim()
                .orEmpty()
                .also { key ->
                    if (key.isEmpty()) {
                        Log.e(
                            "GCloudDolphinBridge",
                            "com.valranex.modi.DolphinAppIdentityKey is missing; the version server will reject the request.",
                        )
                    }
                }

            val manifestMetaData = context.readMetaData()
            // The string form is tried first. A numeric manifest value is normally stored as an
            // integer, so getString returns null and the getInt branch supplies the id. The result
            // is 0 when the entry is absent or the bundle is null.
            gcloudGameId = manifestMetaData
                ?.getString("GCloud.GCloud.GameId")
                ?.trim()
                ?.toLongOrNull()
                ?: manifestMetaData?.getInt("GCloud.GCloud.GameId", 0)?.toLong()
                ?: 0L
            if (gcloudGameId == 0L) {
                Log.e(
                    "GCloudDolphinBridge",
                    "GCloud.GCloud.GameId is missing; Dolphin's version check will reject the update.",
                )
            }
            gcloudGameKey = context.readMetaData()
                ?.getString("com.valranex.modi.GCloudGameKey")
                ?.trim()
                .orEmpty()
                .also { key ->
                    if (key.isEmpty()) {
                        Log.e(
                            "GCloudDolphinBridge",
                            "com.valranex.modi.GCloudGameKey is missing; Dolphin's version check will reject the update.",
                        )
                    }
                }
            userId = getString(config, "userId")
            worldId = getString(config, "worldId")
        }

        // The forwarder holds this bridge and sends every callback back through postEvent.
        val forwarder = DolphinEventForwarder(this)

        val initialized = DolphinNative.nativeInit(
            handle,
            params,
            forwarder,
        )
        if (!initialized) {
            // The last error is read before the handle is destroyed, since it is queried through
            // that handle. Destroy runs in runCatching so its failure cannot replace the
            // DOLPHIN_INIT_FAILED result. nativeHandle is still 0 from release.
            val lastError = DolphinNative.nativeGetLastError(handle)
            runCatching { DolphinNative.nativeDestroy(handle) }
            result.error(
                "DOLPHIN_INIT_FAILED",
                "Dolphin rejected the resource-update configuration.",
                mapOf("lastError" to lastError),
            )
            return
        }

        nativeHandle = handle
        updating = true
        // Removing pending callbacks first keeps a single poll chain. The first tick runs on the
        // next main-loop pass, then repeats every POLL_INTERVAL_MS.
        mainHandler.removeCallbacks(pollRunnable)
        mainHandler.post(pollRunnable)
        result.success(null)
    }

    fun release() {
        // updating is cleared and pending ticks are removed first, so no poll reschedules itself
        // against a handle being torn down.
        updating = false
        mainHandler.removeCallbacks(pollRunnable)
        val handle = nativeHandle
        if (handle != 0L) {
            // The field is zeroed before the native calls, so requireHandle and the poll see no
            // instance. Cancel and destroy each run in their own runCatching, so a failing cancel
            // still lets destroy run. A second call finds 0 and only removes callbacks.
            nativeHandle = 0L
            runCatching { DolphinNative.nativeCancelUpdate(handle) }
            runCatching { DolphinNative.nativeDestroy(handle) }
        }
    }

    private fun Context.readMetaData(): Bundle? {
        // Each call queries the package manager again. Any failure is logged and yields null,
        // which callers treat as missing meta-data.
        val result = runCatching {
            packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            ).metaData
        }
        result.exceptionOrNull()?.let { error ->
            Log.e(
                "GCloudDolphinBridge",
                "Unable to read the merged manifest meta-data.",
                error,
            )
        }
        return result.getOrNull()
    }

    private fun requireHandle(result: MethodChannel.Result): Long? {
        val handle = nativeHandle
        if (handle == 0L) {
            result.error(
                "DOLPHIN_NOT_INITIALIZED",
                "Initialize Dolphin first.",
                null,
            )
            return null
        }
        return handle
    }

    companion object {
        private const val POLL_INTERVAL_MS = 10_000L

        fun postEvent(
            bridge: DolphinBridge,
            type: String,
            payload: Map<String, Any?>,
        ) {
            // The type and payload map is sent to whichever sink is attached when the main thread
            // runs this, and is discarded if there is none.
            bridge.mainHandler.post {
                bridge.eventSink?.success(
                    mapOf(
                        "type" to type,
                        "payload" to payload,
                    )
                )
            }
        }

        /**
         * Null becomes an empty string and other values are converted with toString and trimmed,
         * so a blank entry equals a missing one.
         */
        private fun getString(config: Map<*, *>, key: String): String =
            config[key]?.toString()?.trim().orEmpty()

        private fun getLong(config: Map<*, *>, key: String): Long =
            when (val value = config[key]) {
                null -> 0L
                is Number -> value.toLong()
                else -> value.toString().toLongOrNull() ?: 0L
            }

        private fun getInt(
            config: Map<*, *>,
            key: String,
            fallback: Int,
        ): Int =
            when (val value = config[key]) {
                // Numbers are truncated with toInt, so 2.9 gives 2. A string that is not an
                // integer, such as "2.5", uses the fallback.
                null -> fallback
                is Number -> value.toInt()
                else -> value.toString().toIntOrNull() ?: fallback
            }

        /**
         * A string other than "true" (in any case) or "1" is false rather than the fallback. The
         * fallback applies only when the key is missing or the value is not a Boolean, Number or
         * String.
         */
        private fun getBoolean(
            config: Map<*, *>,
            key: String,
            fallback: Boolean,
        ): Boolean =
            when (val value = config[key]) {
                is Boolean -> value
                is Number -> value.toInt() != 0
                is String ->
                    value.equals("true", ignoreCase = true) || value == "1"
                else -> fallback
            }
    }
}
