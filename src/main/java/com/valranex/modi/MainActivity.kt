/*
 * Hosts the Flutter UI and links it to native Android features through method channels and one
 * event channel, all registered in configureFlutterEngine. Each channel answers named calls from
 * Dart: device info, a PNG snapshot of the largest visible WebView, the advertising id, storage
 * usage, roaming state, APK installation, and stubs that return fixed values. getFlutterShellArgs
 * runs before the engine starts and can turn Impeller off for matched devices, using built-in sets
 * or a SharedPreferences list. Lifecycle callbacks are forwarded to MsdkBridge, and onPause and
 * onResume together track leaving and returning during a login held by
 * MsdkLoginPlugin.activeInstance. onCreate starts a watchdog thread on API 33+, and onDestroy
 * tears it down along with the two bridges before shutting the shared executor.
 */
package com.valranex.modi

import android.app.Activity
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.os.storage.StorageManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import com.dravovik.crashsight.proguard.DispatchTask

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterShellArgs
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import app.msdk.HttpDnsInitTask
import app.msdk.MsdkBridge
import app.msdk.MsdkLoginPlugin
import app.bridge.DeviceMethodHandler
import app.bridge.ImeInsetsStreamHandler
import watchdog.FdWatchdog

/**
 * The activity owns the bridge objects, the watchdog thread and the executor; each is created for
 * this instance and released in onDestroy, so a recreated activity builds fresh ones.
 */
class MainActivity: FlutterActivity() {
    /** fd-watchdog, started from onCreate() and torn down in onDestroy(). */
    private val fdWatchdog = FdWatchdog()

    /** Sink of the IME inset event channel. */
    @JvmField var imeEventSink: EventChannel.EventSink? = null
    /**
     * -1 means no height has been reported yet; onListen only replays values >= 0, so a new
     * listener gets nothing until the first setImeHeight call.
     */
    @JvmField var imeHeight = -1

    /** Pushes the IME height to Flutter when it changes. */
    fun setImeHeight(h: Int) {
        // Repeated identical heights are dropped, so layout passes with an unchanged inset send
        // one event. A value set before any listener exists is still stored, and onListen replays
        // it later.
        if (h != imeHeight) {
            imeHeight = h
            // With no listener the sink is null and the event is skipped, but imeHeight was
            // already updated above.
            imeEventSink?.success(h)
        }
    }

    /**
     * Walks the decorView tree for the largest visible WebView, renders it via
     * View.draw into an ARGB_8888 bitmap and returns the PNG bytes on
     * [result].success(byteArray), or [result].success(null) if no WebView is
     * available or the capture fails.
     */
    fun snapshotWebView(result: MethodChannel.Result) {
        val root = window.decorView
        val candidates = mutableListOf<android.webkit.WebView>()
        // Depth-first walk with an explicit stack rather than recursion. Every descendant is
        // visited, including children of hidden parents, and isShown filters those out.
        val stack = ArrayDeque<View>()
        stack.addLast(root)
        while (stack.isNotEmpty()) {
            val v = stack.removeLast()
            if (v is android.webkit.WebView && v.isShown) {
                candidates.add(v)
            }
            if (v is android.view.ViewGroup) {
                for (i in 0 until v.childCount) {
                    stack.addLast(v.getChildAt(i))
                }
            }
        }
        // Picks the largest by area. For example, a 1080x1920 WebView (2,073,600) wins over a
        // 300x250 one (75,000). On a tie the first one found is kept.
        val webView = candidates.maxByOrNull { it.width * it.height }
        // A WebView that has not been laid out yet has width or height 0, and createBitmap throws
        // for a zero size, so that case also answers null.
        if (webView == null || webView.width <= 0 || webView.height <= 0) {
            Log.w("Modi/WebViewSnapshot", "fallback: no visible WebView found")
            result.success(null)
            return
        }
        try {
            val bitmap = Bitmap.createBitmap(
                webView.width,
                webView.height,
                Bitmap.Config.ARGB_8888,
            )
            val canvas = Canvas(bitmap)
            webView.draw(canvas)
            val out = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            // Recycling comes only after compress has written the encoded bytes into out, so the
            // returned array does not depend on the bitmap.
            bitmap.recycle()
            result.success(out.toByteArray())
        } catch (e: Throwable) {
            // Any Throwable is caught, including OutOfMemoryError from a large bitmap, and turned
            // into success(null), so Dart never receives an error from this call.
            Log.e("Modi/WebViewSnapshot", "fallback capture failed", e)
            result.success(null)
        }
    }

    fun gaidInfo(): Map<String, Any?> {
        // Blocking call, which is why the channel handler runs gaidInfo on the executor. When the
        // id cannot be read it throws, and the handler reports that as GAID_UNAVAILABLE.
        val info = AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
        val id = info.id
        val limitAdTracking = info.isLimitAdTrackingEnabled
        // Only the id's length is logged, never the id itself.
        Log.d("Modi/GAID", "providerAvailable=true limitAdTracking=$limitAdTracking idLen=${id?.length ?: 0}")

        // providerAvailable is always true here, because any failure throws before this map is
        // built.
        return mapOf(
            "providerAvailable" to true,
            "gaid" to id,
            "limitAdTracking" to limitAdTracking
        )
    }

    fun installApk(path: String) {
        val apkFile = File(path)
        // The installApk channel handler turns this, and any other Exception thrown below, into an
        // INSTALL_FAILED error.
        if (!apkFile.exists()) {
            throw IllegalArgumentException("apk not found: $path")
        }

        // The authority must match a FileProvider whose configured paths cover the file, or
        // getUriForFile throws IllegalArgumentException.
        val authority = "$packageName.fileprovider"
        val apkUri = FileProvider.getUriForFile(this, authority, apkFile)

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            // The read grant lets the package installer open the content URI that points at this
            // app's file.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        startActivity(intent)
    }

    fun openUnknownSourcesSettings() {
        // From API 26 the per-app install-unknown-apps screen opens for this package. Older
        // versions open the general security settings page.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:$packageName")
            }
        } else {
            Intent(Settings.ACTION_SECURITY_SETTINGS)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * The Flutter embedding calls this to build engine start-up flags, so the choice made here
     * holds for the engine's whole life.
     */
    override fun getFlutterShellArgs(): FlutterShellArgs {
        val args = FlutterShellArgs.fromIntent(intent)
        // An explicit launch flag wins over the device denylist.
        if (intent.hasExtra("enable-impeller")) {
            return args
        }
        val model = applicationContext
        val product = Build.PRODUCT.orEmpty()
        val device = Build.DEVICE.orEmpty()
        val modelName = Build.MODEL.orEmpty()
        // Locale.US keeps case mapping stable under locales such as Turkish, where 'I' lowercases
        // differently. Product and device are compared lowercase and the model uppercase, matching
        // how each set is written.
        val productLower = product.lowercase(java.util.Locale.US)
        val deviceLower = device.lowercase(java.util.Locale.US)
        val modelUpper = modelName.uppercase(java.util.Locale.US)
        // For example, a Build.MODEL of "v2425a" uppercases to "V2425A" and matches
        // DISABLED_MODELS.
        var denyImpeller = productLower in DISABLED_PRODUCTS ||
                deviceLower in DISABLED_PRODUCTS ||
                modelUpper in DISABLED_MODELS
        // Additional identifiers may be stored in SharedPreferences.
        if (!denyImpeller && model != null) {
            // The stored list is read only when the built-in sets did not match.
            val prefs = model.getSharedPreferences("modi_render_prefs", Context.MODE_PRIVATE)
            val denylist: Set<String> =
                prefs.getStringSet("impeller_denylist_identifiers", emptySet()) ?: emptySet()
            if (denylist.isNotEmpty()) {
                val probeIdentifiers = setOf(productLower, deviceLower, modelName.lowercase(java.util.Locale.US))
                // Entries are trimmed and lowercased, then compared with product, device and the
                // lowercased model. For example, " 24129PN74C " becomes "24129pn74c" and matches
                // that model.
                if (denylist.any { it.trim().lowercase(java.util.Locale.US) in probeIdentifiers }) {
                    denyImpeller = true
                }
            }
        }
        if (denyImpeller) {
            // The true flag is removed before false is added, so the argument list never carries
            // both values.
            args.remove("--enable-impeller=true")
            args.add("--enable-impeller=false")
            Log.i("flutter/Impeller",
                "Disabling Impeller on model=${Build.MODEL} device=${Build.DEVICE} product=${Build.PRODUCT} " +
                "(tiny Vulkan RT abort workaround)")
        } else {
            Log.i("flutter/Impeller",
                "Impeller left enabled on model=${Build.MODEL} device=${Build.DEVICE}")
        }
        return args
    }

    /**
     * Fallback for API < 26 that estimates usage by walking files. appBytes is the base APK file
     * size (0 if it cannot be read), dataBytes covers every file under dataDir, and cacheBytes
     * adds the internal and external caches.
     */
    fun appStorageSizes(): Map<String, Long> {
        val context = applicationContext
        val pm = context.packageManager
        val appInfo = pm.getApplicationInfo(context.packageName, 0)

        val appBytes = try {
            File(appInfo.sourceDir).length()
        } catch (_: Throwable) {
            0L
        }

        val dataRoot = File(appInfo.dataDir)
        val dataBytes = dirSize(dataRoot)
        val cacheDir = context.cacheDir
        val externalCacheDir = context.externalCacheDir
        // A null external cache dir contributes 0 to the total.
        val cacheBytes = dirSize(cacheDir) + (externalCacheDir?.let { dirSize(it) } ?: 0L)

        return mapOf(
            "appBytes" to appBytes,
            "dataBytes" to dataBytes,
            "cacheBytes" to cacheBytes
        )
    }

    /**
     * Needs API 26, and the channel handler only calls it when SDK_INT >= O. It reads usage for
     * this app's uid on the default internal volume from the system stats service instead of
     * walking files.
     */
    fun storageStats(): Map<String, Any> {
        val context = applicationContext
        val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
        val statsManager = storageStatsManager
        val uuid = StorageManager.UUID_DEFAULT
        val stats = statsManager.queryStatsForUid(uuid, Process.myUid())

        return mapOf(
            "appBytes" to stats.appBytes,
            "dataBytes" to stats.dataBytes,
            "cacheBytes" to stats.cacheBytes
        )
    }

    /**
     * Each channel name and method string below must match the Dart side exactly. Any method not
     * listed goes to the channel's DeviceMethodHandler group, which answers notImplemented for
     * names it does not serve.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)

        // The bridges are kept in fields so onDestroy can stop their polling and detach their
        // channels.
        dolphinBridge = DolphinBridge(
            this,
            flutterEngine.dartExecutor.binaryMessenger,
        )

        gCloudPufferBridge = GCloudPufferBridge(
            this,
            flutterEngine.dartExecutor.binaryMessenger,
        )

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.ixtelor.app/device_capabilities",
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "getDeviceInfo" -> result.success(hashMapOf("sdkInt" to Build.VERSION.SDK_INT))
                else -> DeviceMethodHandler(this, 6).onMethodCall(call, result)
            }
        }

        // Always answers success, with either PNG bytes or null, never an error.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.ixtelor.app/webview_snapshot",
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "snapshotVisibleWebView" -> snapshotWebView(result)
                else -> DeviceMethodHandler(this, 0).onMethodCall(call, result)
            }
        }

        // The advertising id must not be queried on the main thread.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.ixtelor.app/gaid",
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "getAdvertisingIdInfo" -> {
                    // The blocking lookup runs on the single-thread executor, queued behind any
                    // other executor work. The reply is posted back with runOnUiThread because
                    // MethodChannel results are answered on the main thread.
                    executor.execute {
                        try {
                            val info = gaidInfo()
                            runOnUiThread { result.success(info) }
                        } catch (e: Throwable) {
                            runOnUiThread { result.error("GAID_UNAVAILABLE", e.message, null) }
                        }
                    }
                }
                else -> DeviceMethodHandler(this, 1).onMethodCall(call, result)
            }
        }

        // Stub: getLBSCountryCode always answers null, whatever the device state.
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.ixtelor.app/msdk_lbs",
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "getLBSCountryCode" -> result.success(null)
                else -> result.notImplemented()
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.ixtelor.app/social_share",
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "isWeChatInstalled" -> {
                    // Stub: always false, without checking installed packages.
                    result.success(false)
                }
                else -> DeviceMethodHandler(this, 2).onMethodCall(call, result)
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.ixtelor.app/device_storage",
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "getAppStorageStats" -> {
                    // Both branches return the same three keys, so Dart gets one map shape. Only
                    // the way the numbers are measured differs by API level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val stats = storageStats()
                        result.success(stats)
                    } else {
                        val stats = appStorageSizes()
                        result.success(stats)
                    }
                }
                else -> DeviceMethodHandler(this, 3).onMethodCall(call, result)
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.ixtelor.app/cellular_generation",
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "isInternationalRoamingEnabled" -> {
                    // Answers the current network roaming state from TelephonyManager. A failed
                    // lookup or cast yields null rather than an error.
                    try {
                        val tm = getSystemService(
                            android.content.Context.TELEPHONY_SERVICE
                        ) as android.telephony.TelephonyManager
                        result.success(tm.isNetworkRoaming)
                    } catch (_: Throwable) {
                        result.success(null)
                    }
                }
                else -> DeviceMethodHandler(this, 4).onMethodCall(call, result)
            }
        }

        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.ixtelor.app/package_update",
        ).setMethodCallHandler { call, result ->
            when (call.method) {
                "queryInstallPermission" -> {
                    // Before API 26 there is no per-app install permission, so true is reported.
                    val canInstall = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        packageManager.canRequestPackageInstalls()
                    } else {
                        true
                    }
                    result.success(canInstall)
                }
                "installApk" -> {
                    val path = call.argument<String>("path")
                    // The early return ensures the result is answered exactly once.
                    if (path == null) {
                        result.error("BAD_ARGUMENT", "missing apk path", null)
                        return@setMethodCallHandler
                    }
                    try {
                        // success(null) only means the installer screen was started, not that the
                        // install finished.
                        installApk(path)
                        result.success(null)
                    } catch (e: Exception) {
                        result.error("INSTALL_FAILED", e.message, null)
                    }
                }
                "openUnknownSourcesSettings" -> {
                    // Answers as soon as the settings screen is launched. The user's choice can
                    // only be learned afterwards through queryInstallPermission.
                    openUnknownSourcesSettings()
                    result.success(null)
                }
                else -> DeviceMethodHandler(this, 5).onMethodCall(call, result)
            }
        }

        // EventChannel for IME inset height — see setImeHeight().
        EventChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            "com.ixtelor.app/ime_insets",
        ).setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
                    imeEventSink = events
                    // A late subscriber immediately gets the last known height instead of waiting
                    // for the next inset change.
                    if (imeHeight >= 0) events.success(imeHeight)
                    // Attaches the inset producer, which then reports the measured height.
                    ImeInsetsStreamHandler(this@MainActivity).onListen(arguments, events)
                }
                override fun onCancel(arguments: Any?) {
                    // Clearing the sink stops setImeHeight from emitting, while imeHeight keeps
                    // being updated.
                    imeEventSink = null
                    ImeInsetsStreamHandler(this@MainActivity).onCancel(arguments)
                }
            },
        )
    }

    /**
     * Runs deep-link logging, plugin loading, the config probe, observer registration and the
     * forwarded onCreate, in that order, and only then the HttpDNS scheduling and the watchdog
     * start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleDeepLink(intent)
        MsdkBridge.ensurePluginsLoaded()
        // Probe MSDKConfig.ini in the APK assets and log its state.
        try {
            // The probe only logs; a missing asset throws and is caught below, so startup
            // continues either way. The when branches are checked in order, so the first matching
            // pattern decides which message is logged.
            assets.open("MSDKConfig.ini").use { stream ->
                val cfg = stream.bufferedReader().readText()
                when {
                    cfg.contains("MSDK_URL = {MSDK_URL}") ->
                        Log.e(
                            "CnMsdk",
                            "MSDKConfig.ini still has placeholder MSDK_URL — cn build must merge plugins/cn_msdk/android/src/main/assets into app module assets (see android/app/build.gradle.kts)",
                        )
                    cfg.contains("MSDK_SDK_KEY = null") ->
                        Log.w("CnMsdk", "MSDKConfig.ini has MSDK_SDK_KEY=null — verify app assets override")
                    cfg.contains("cotest.msdkpass.com") ->
                        Log.i("CnMsdk", "MSDKConfig.ini ok (cotest.msdkpass.com)")
                    else -> Log.i("CnMsdk", "MSDKConfig.ini present (${cfg.length} chars)")
                }
            }
        } catch (e: Throwable) {
            Log.w("CnMsdk", "MSDKConfig.ini asset probe failed: ${e.message}")
        }
        MsdkBridge.registerLifecycleObservers()
        // The type array lines up with the value array position by position: Activity for this,
        // and Bundle for savedInstanceState, which may be null.
        MsdkBridge.forwardLifecycleCallWithArgs(
            "onCreate",
            arrayOf<Class<*>>(Activity::class.java, Bundle::class.java),
            arrayOf<Any?>(this, savedInstanceState),
        )
        // Schedule HttpDNS verification attempts at 1/3/6/12s after launch unless already verified.
        if (MsdkLoginPlugin.httpDnsInitialized) {
            Log.i("CnMsdk", "HttpDNS 接入验证：已验证过，跳过排程")
        } else {
            Log.i("CnMsdk", "HttpDNS 接入验证：已排程（启动后 1/3/6/12s 各尝试一次）")
            val ctx = applicationContext
            // All four tasks are queued at once on MsdkLoginPlugin.mainHandler. Each gets its
            // delay both as the postDelayed time and as a constructor argument.
            for (d in longArrayOf(1000L, 3000L, 6000L, 12000L)) {
                MsdkLoginPlugin.mainHandler.postDelayed(HttpDnsInitTask(ctx, 0, d), d)
            }
        }

        // Only run the fd-watchdog on Android 13+ (API 33).
        if (Build.VERSION.SDK_INT < 33) return
        // onDestroy takes the same monitor lock, so starting and tearing down the watchdog never
        // interleave. The null check keeps it to one thread.
        synchronized(fdWatchdog.monitor) {
            if (fdWatchdog.thread == null) {
                // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND, which keeps the sampling
                // thread below foreground work.
                val thread = HandlerThread("fd-watchdog", 10)
                thread.start()
                val handler = Handler(thread.looper)
                fdWatchdog.thread = thread
                fdWatchdog.handler = handler
                Log.i(
                    "flutter/FdWatchdog",
                    "started pid=${Process.myPid()} threshold=3000 sampleMs=5000 cooldownMs=10000",
                )
                // The first task gets both the watchdog and its handler. The threshold and timing
                // values in the log text above are not passed here.
                handler.post(DispatchTask(fdWatchdog, handler))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        MsdkBridge.forwardLifecycleCall("onResume")

        // OAuth return detection: if we left the app for QQ/WeChat, treat this
        // onResume as the return signal.
        val active = MsdkLoginPlugin.activeInstance
        // Acts only while a login result is pending on a channel accepted by isQqOrWeChat, the
        // same condition onPause uses.
        if (active != null && active.pendingResult != null && MsdkLoginPlugin.supportsQrLogin(active.activeChannel)) {
            // leftApp was set by onPause() when we actually left the app.
            if (active.leftApp) {
                // awayMs holds the pause timestamp. Elapsed time is clamped to at least 1 ms, and
                // a missing timestamp gives Long.MAX_VALUE. For example, paused at 10,000 and
                // resumed at 10,450 gives 450, and a resume in the same millisecond gives 1.
                val realAwayMs = if (active.awayMs > 0) {
                    val delta = System.currentTimeMillis() - active.awayMs
                    if (delta < 1) 1 else delta
                } else {
                    Long.MAX_VALUE
                }
                active.awayMsOrMax = realAwayMs
                Log.i(
                    "CnMsdk",
                    "${active.activeChannel} OAuth: resumed after ${realAwayMs}ms away (quickAway=${active.isQuickAway()}, awaitingRealName=${active.awaitingRealName})",
                )
                active.returnedFromApp = true
                // If polling for the login result does not succeed right away, a later check is
                // scheduled instead.
                if (!active.pollGetLoginRet()) {
                    active.schedulePostReturnCheck()
                }
            }
        }

        // Runs on every resume, whether or not the branch above applied.
        MsdkLoginPlugin.activeInstance?.resumeFromLoginRet()
    }

    override fun onDestroy() {
        // Pending samples are dropped before the looper quits, and the fields are nulled under the
        // lock onCreate uses, so a later start sees thread == null.
        synchronized(fdWatchdog.monitor) {
            fdWatchdog.handler?.removeCallbacksAndMessages(null)
            fdWatchdog.thread?.quitSafely()
            fdWatchdog.handler = null
            fdWatchdog.thread = null
        }

        // updating is cleared and the poll runnable removed before release, so no further poll
        // runs on the released bridge. The Dart-facing handlers are then detached.
        dolphinBridge?.let {
            it.updating = false
            it.mainHandler.removeCallbacks(it.pollRunnable)
            it.release()
            it.eventSink = null
            it.methodChannel.setMethodCallHandler(null)
            it.eventChannel.setStreamHandler(null)
        }
        dolphinBridge = null
        // Ends the session first, then drops the sink and detaches both channel handlers.
        gCloudPufferBridge?.let {
            it.releaseSession()
            it.eventSink = null
            it.methodChannel.setMethodCallHandler(null)
            it.eventChannel.setStreamHandler(null)
        }
        gCloudPufferBridge = null
        super.onDestroy()
        // Clean up overlay view if still attached
        if (overlayView != null) {
            // The view is removed from whatever parent holds it. Without a ViewGroup parent the
            // as? cast yields null and nothing is removed.
            val view = overlayView
            overlayView = null
            (view?.parent as? ViewGroup)?.removeView(view)
        }
        imeEventSink = null
        // shutdownNow interrupts a running task and discards queued ones. The executor cannot be
        // reused afterwards, so each activity instance relies on its own.
        executor.shutdownNow()
        MsdkBridge.forwardLifecycleCall("onDestroy")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent replaces the activity's intent, so later reads of intent see this one rather
        // than the launch intent.
        setIntent(intent)
        handleDeepLink(intent)
    }

    override fun onStart() {
        super.onStart()
        MsdkBridge.forwardLifecycleCall("onStart")
    }

    override fun onPause() {
        super.onPause()
        MsdkBridge.forwardLifecycleCall("onPause")

        // Track app backgrounding during a QQ/WeChat OAuth login.
        val active = MsdkLoginPlugin.activeInstance
        if (active != null && active.pendingResult != null && MsdkLoginPlugin.supportsQrLogin(active.activeChannel)) {
            Log.i("CnMsdk", "DIAG OAuth host paused channel=${active.activeChannel} awaitingRealName=${active.awaitingRealName}")
            // Marks the app as left and stamps the time that onResume uses to compute how long it
            // was away.
            active.leftApp = true
            active.awayMs = System.currentTimeMillis()
            // Bumping loginGeneration and removing the poll, pending and scheduled tasks stops
            // work that was started before leaving.
            active.loginGeneration++
            active.pollTask?.let { active.handler.removeCallbacks(it) }
            active.pollTask = null
            active.pendingRunnable?.let { active.handler.removeCallbacks(it) }
            active.pendingRunnable = null
            active.cancelScheduledTasks()
            // Re-enable sensitive info collection for QQ OAuth backgrounding.
            if (active.activeChannel == "QQ" && MsdkLoginPlugin.privacyAgreed) {
                // Runs only for the QQ channel and only after privacy consent; the three calls run
                // in this order.
                MsdkBridge.setSensitiveCollectAllowed(true)
                MsdkBridge.updateSensitiveInfo()
                MsdkBridge.grantPermissions()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        MsdkBridge.forwardLifecycleCall("onStop")
    }

    /**
     * Forward the activity `onRestart()` callback to MSDK.
     */
    override fun onRestart() {
        super.onRestart()
        MsdkBridge.forwardLifecycleCall("onRestart")
    }

    /**
     * The denylist sets hold literal identifiers, compared exactly after case mapping in
     * getFlutterShellArgs. DISABLED_PRODUCTS is checked against both Build.PRODUCT and
     * Build.DEVICE.
     */
    companion object {
        // Products/devices on which Impeller is disabled at startup.
        @JvmField val DISABLED_PRODUCTS = setOf(
            "dada",
            "haotian",
            "onyx",
            "pd2425"
        )

        // Models on which Impeller is disabled at startup.
        private val DISABLED_MODELS = setOf(
            "24129PN74C",
            "24129PN74G",
            "24129PN74I",
            "2410DPN6CC",
            "24101PNB7C",
            "25053PC47G",
            "25053PC47I",
            "V2425A",
            "2425A"
        )

        /**
         * Sums file sizes under dir using an explicit stack. listFiles returns null for unreadable
         * directories, which are skipped. Any exception stops the walk and returns the partial
         * total so far, and a missing dir gives 0.
         */
        private fun dirSize(dir: File): Long {
            if (!dir.exists()) return 0L
            var size = 0L
            try {
                val stack = ArrayDeque<File>()
                stack.addLast(dir)
                while (stack.isNotEmpty()) {
                    val current = stack.removeLast()
                    val files = current.listFiles() ?: continue
                    for (file in files) {
                        when {
                            file.isFile -> size += file.length()
                            file.isDirectory -> stack.addLast(file)
                        }
                    }
                }
            } catch (_: Throwable) {
                // ignore
            }
            return size
        }

        private fun handleDeepLink(intent: Intent?) {
            // Called from both onCreate and onNewIntent, so links are seen at cold start and while
            // the app is running. Only VIEW intents that carry data get past these checks.
            if (intent == null || intent.data == null) return
            if (intent.action != "android.intent.action.VIEW") return

            val uri = intent.data ?: return
            val scheme = uri.scheme ?: ""
            val host = uri.host ?: ""
            val path = uri.path ?: ""

            Log.d("DeepLink", "handleDeepLink: scheme=$scheme host=$host path=$path uri=$uri")

            // For https callbacks only the presence of a code parameter and the state value are
            // logged, never the code itself.
            if (scheme == "https" && path.endsWith("/app-callback")) {
                Log.d("DeepLink", "App Link login callback: hasCode=${uri.getQueryParameter("code") != null} state=${uri.getQueryParameter("state")}")
                return
            }

            // Custom-scheme links must have scheme zaohua, host share and a path ending in /game/.
            // Like every branch here, it only logs and neither changes state nor navigates.
            if (scheme == "zaohua" && host == "share" && path.endsWith("/game/")) {
                Log.d("DeepLink", "Game deep link received via custom scheme: $uri")
            }
        }
    }

    /**
     * Single worker thread shared by the channel handlers. Tasks run one at a time in submission
     * order.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Set in configureFlutterEngine and cleared in onDestroy; null before the engine is
     * configured.
     */
    private var dolphinBridge: DolphinBridge? = null
    private var gCloudPufferBridge: GCloudPufferBridge? = null
    /**
     * The zero-size IME inset view ImeInsetsStreamHandler attaches; removed in onDestroy.
     */
    @JvmField var overlayView: View? = null
}
