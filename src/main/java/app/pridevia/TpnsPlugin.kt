/*
 * Bridges a Flutter method channel to the TPNS push SDK. Almost every SDK method is called by
 * reflection through invokeStatic, so a missing class or method becomes a catchable exception that
 * Dart receives as tpns_error. Engine attachment creates the channel and publishes it in static
 * fields for other components. Activity attachment supplies the Activity that the Android 13
 * notification prompt needs. A start call that must prompt parks its arguments and Result until
 * onRequestPermissionsResult finishes registration.
 */
package app.pridevia

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.valranex.modi.tpns.TpnsPushReceiver
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushManager
import com.tencent.android.tpush.XGPushNotifactionCallback
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
import java.lang.reflect.Proxy

/**
 * Flutter plugin bridging Tencent TPNS (method channel `modi_app/pridevia`).
 */
class TpnsPlugin : FlutterPlugin, MethodCallHandler, ActivityAware, RequestPermissionsResultListener {
    /**
     * Assigned in onAttachedToEngine; because it is lateinit, reading it before that throws.
     */
    private lateinit var channel: MethodChannel
    /**
     * Null after engine detach; onMethodCall then answers every call with no_context and never
     * reaches the SDK.
     */
    private var appContext: Context? = null
    /**
     * Used only for the notification prompt and the rationale check. It is null between activity
     * detach and reattach, and then start registers without prompting.
     */
    private var activity: Activity? = null
    private var activityBinding: ActivityPluginBinding? = null

    /** Pending `start` args awaiting POST_NOTIFICATIONS permission result. */
    private var pendingAccessId: Long? = null
    /**
     * Set only together with pendingAccessId and pendingResult, and all three are cleared
     * together.
     */
    private var pendingAccessKey: String? = null
    private var pendingResult: Result? = null
    /** Set once the POST_NOTIFICATIONS prompt has been answered; a denied user then reads 0. */
    private var permissionAsked = false

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The application context outlives activity changes, so SDK calls keep working while no
        // activity is attached.
        appContext = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)
        // Published statically so code outside this instance can reach Dart; each newly attached
        // engine replaces both references.
        activeChannel = channel
        TpnsPushReceiver.channel = channel
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // Clears the shared reference only if it still points at this engine's channel, so a newer
        // engine's channel is not wiped.
        if (activeChannel === channel) {
            activeChannel = null
        }
        // Reset so a true value left by Dart does not outlive the engine.
        privateChatVisible = false
        if (TpnsPushReceiver.channel === channel) {
            TpnsPushReceiver.channel = null
        }
        appContext = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activityBinding = binding
        activity = binding.activity
        // Without this listener a parked start call would never receive its Result.
        binding.addRequestPermissionsResultListener(this)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Removing the listener here and re-adding it on reattach keeps exactly one registration
        // across configuration changes.
        activityBinding?.removeRequestPermissionsResultListener(this)
        activityBinding = null
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        activityBinding?.removeRequestPermissionsResultListener(this)
        activityBinding = null
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        val context = appContext ?: run {
            result.error("no_context", "TPNS plugin not attached", null)
            return
        }
        when (call.method) {
            "configureCluster" -> {
                // A whitespace-only domain trims to empty and is rejected before any SDK call.
                val domain = call.argument<String>("domain")?.trim().orEmpty()
                if (domain.isEmpty()) {
                    result.error("bad_args", "domain required", null)
                    return
                }
                try {
                    configureCluster(context, domain)
                    result.success(null)
                } catch (e: Exception) {
                    Log.e(TAG, "configureCluster failed", e)
                    result.error("tpns_error", e.message, null)
                }
            }
            "start" -> {
                // Accepts any Dart number; toLong truncates a double, so 1.9 becomes 1.
                val accessId = (call.argument<Number>("accessId"))?.toLong()
                val accessKey = call.argument<String>("accessKey")?.trim().orEmpty()
                if (accessId == null || accessKey.isEmpty()) {
                    result.error("bad_args", "accessId and accessKey required", null)
                    return
                }
                val act = activity
                // Below Android 13, or with no activity, there is no prompt and no
                // onNotificationPermission event, and registration proceeds directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && act != null) {
                    val needPermission = act.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED
                    if (needPermission) {
                        val earlier = pendingResult
                        if (earlier != null) {
                            // The prompt is already up: this start takes the parked place and both
                            // Results get the outcome of the one registration.
                            pendingAccessId = accessId
                            pendingAccessKey = accessKey
                            pendingResult = object : Result {
                                override fun success(value: Any?) { earlier.success(value); result.success(value) }
                                override fun error(code: String, msg: String?, details: Any?) { earlier.error(code, msg, details); result.error(code, msg, details) }
                                override fun notImplemented() { earlier.notImplemented(); result.notImplemented() }
                            }
                            return
                        }
                        // The Result is held rather than answered, so Dart's future stays open
                        // until the user responds to the prompt.
                        pendingAccessId = accessId
                        pendingAccessKey = accessKey
                        pendingResult = result
                        act.requestPermissions(
                            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                            REQ_NOTIFICATION_PERMISSION,
                        )
                        // TPNS registration happens in onRequestPermissionsResult.
                        return
                    }
                    // The permission is already held, so Dart gets the same enabled event it would
                    // receive after a granted prompt, and then registration runs.
                    PushBridge.sendToChannel(
                        "onNotificationPermission",
                        mapOf("isEnable" to true, "error" to null),
                    )
                }
                try {
                    registerPush(context, accessId, accessKey)
                    result.success(null)
                } catch (e: Exception) {
                    Log.e(TAG, "start/registerPush failed", e)
                    result.error("tpns_error", e.message, null)
                }
            }
            "getNotificationAuthStatus" -> {
                result.success(notificationAuthStatus(context))
            }
            "stop" -> {
                try {
                    // Unregistration uses the callback-less overload, so success means only that
                    // the call returned.
                    invokeStatic(
                        "com.tencent.android.tpush.XGPushManager",
                        "unregisterPush",
                        arrayOf(Context::class.java),
                        context,
                    )
                    result.success(null)
                } catch (e: Exception) {
                    Log.e(TAG, "stop/unregisterPush failed", e)
                    result.error("tpns_error", e.message, null)
                }
            }
            "upsertAccounts" -> {
                val accounts = call.argument<Map<*, *>>("accounts")
                // A null or empty map is rejected before any reflection happens.
                if (accounts.isNullOrEmpty()) {
                    result.error("bad_args", "accounts map required", null)
                    return
                }
                try {
                    upsertAccounts(context, accounts)
                    result.success(null)
                } catch (e: Exception) {
                    Log.e(TAG, "upsertAccounts failed", e)
                    result.error("tpns_error", e.message, null)
                }
            }
            "delAccountsByKeys" -> {
                val keys = call.argument<List<*>>("accountTypes")
                if (keys.isNullOrEmpty()) {
                    result.error("bad_args", "accountTypes array required", null)
                    return
                }
                try {
                    // Returns false only when no element was a Number or String. A non-numeric
                    // string throws NumberFormatException instead, which is reported as
                    // tpns_error.
                    if (!delAccountsByKeys(context, keys)) {
                        result.error("bad_args", "no valid accountTypes", null)
                        return
                    }
                    result.success(null)
                } catch (e: Exception) {
                    Log.e(TAG, "delAccountsByKeys failed", e)
                    result.error("tpns_error", e.message, null)
                }
            }
            "clearAccounts" -> {
                try {
                    clearAccounts(context)
                    result.success(null)
                } catch (e: Exception) {
                    // Fall back to the overload without a callback.
                    try {
                        invokeStatic(
                            "com.tencent.android.tpush.XGPushManager",
                            "clearAccounts",
                            arrayOf(Context::class.java),
                            context,
                        )
                        result.success(null)
                        // No callback is passed on this path, so the outcome is reported to Dart
                        // here, always with a null error.
                        notifyAccountsCleared(null)
                    } catch (e2: Exception) {
                        Log.e(TAG, "clearAccounts failed", e2)
                        result.error("tpns_error", e2.message, null)
                    }
                }
            }
            "getToken" -> {
                try {
                    val tokenAny = invokeStatic(
                        "com.tencent.android.tpush.XGPushConfig",
                        "getToken",
                        arrayOf(Context::class.java),
                        context,
                    )
                    // A null or non-String return reaches Dart as null.
                    result.success(tokenAny as? String)
                } catch (e: Exception) {
                    Log.e(TAG, "getToken failed", e)
                    result.error("tpns_error", e.message, null)
                }
            }
            "setDebug" -> {
                try {
                    // A missing or non-true enable argument turns debug off.
                    invokeStatic(
                        "com.tencent.android.tpush.XGPushConfig",
                        "enableDebug",
                        arrayOf(Context::class.java, Boolean::class.javaPrimitiveType!!),
                        context,
                        call.argument<Boolean>("enable") == true,
                    )
                    result.success(null)
                } catch (e: Exception) {
                    Log.e(TAG, "setDebug failed", e)
                    result.error("tpns_error", e.message, null)
                }
            }
            "setPrivateChatForegroundVisible" -> {
                // A missing argument counts as false; the flag lives in the companion, so it is
                // visible beyond this instance.
                val visible = call.argument<Boolean>("visible") == true
                privateChatVisible = visible
                Log.i(TAG, "private-chat visibility=$visible")
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ): Boolean {
        // Other request codes return false so other listeners on the same activity can handle
        // them.
        if (requestCode != REQ_NOTIFICATION_PERMISSION) {
            return false
        }
        // An empty grantResults array counts as denied; Android delivers an empty array when the
        // request is interrupted.
        val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        permissionAsked = true
        PushBridge.sendToChannel(
            "onNotificationPermission",
            mapOf("isEnable" to granted, "error" to null),
        )
        val context = appContext
        val accessId = pendingAccessId
        val accessKey = pendingAccessKey
        val pending = pendingResult
        // The pending fields are cleared before registering, so the parked state never survives
        // this callback, even if registerPush throws.
        pendingAccessId = null
        pendingAccessKey = null
        pendingResult = null
        // If the plugin has detached or nothing was parked, only the permission event is sent.
        if (context != null && accessId != null && accessKey != null && pending != null) {
            if (!granted) {
                // Registration runs whether or not the permission was granted.
                Log.w(TAG, "POST_NOTIFICATIONS denied; registering TPNS main channel anyway")
            }
            try {
                registerPush(context, accessId, accessKey)
                pending.success(null)
            } catch (e: Exception) {
                Log.e(TAG, "register after permission failed", e)
                pending.error("tpns_error", e.message, null)
            }
        }
        return true
    }

    private fun configureCluster(context: Context, specificDomain: String) {
        // A failure here propagates to onMethodCall as tpns_error. Only failures in the later
        // address setters are tolerated.
        invokeStatic(
            "com.tencent.tpns.baseapi.XGApiConfig",
            "setServerSuffix",
            arrayOf(Context::class.java, String::class.java),
            context,
            specificDomain,
        )
        // Each server address is an https URL on the api subdomain of the given domain, followed
        // by a fixed path.
        val guid = "https://api.$specificDomain/guid/api/GetGuidAndMqttServer"
        val pushStat = "https://api.$specificDomain/log/statistics/push"
        val errCode = "https://api.$specificDomain/v3/mobile/log/upload"
        try {
            // If this setter throws, the stat setter is skipped and the catch below only logs.
            invokeStatic(
                "com.tencent.tpns.baseapi.XGApiConfig",
                "setGuidServerAddr",
                arrayOf(Context::class.java, String::class.java),
                context,
                guid,
            )
            invokeStatic(
                "com.tencent.tpns.baseapi.XGApiConfig",
                "setStatServerAddr",
                arrayOf(Context::class.java, String::class.java),
                context,
                pushStat,
            )
            // runCatching swallows this failure without logging, so a missing setErrCodeServerAddr
            // neither logs nor stops the method.
            runCatching {
                invokeStatic(
                    "com.tencent.tpns.baseapi.XGApiConfig",
                    "setErrCodeServerAddr",
                    arrayOf(Context::class.java, String::class.java),
                    context,
                    errCode,
                )
            }
        } catch (e: Exception) {
            Log.w(TAG, "cluster secondary servers partial: ${e.message}")
        }
        Log.i(TAG, "configureCluster domain=$specificDomain")
    }

    private fun registerPush(context: Context, accessId: Long, accessKey: String) {
        // Best-effort; ignored if the method is absent.
        try {
            invokeStatic(
                "com.tencent.android.tpush.XGPushConfig",
                "enableOtherPush",
                arrayOf(Context::class.java, Boolean::class.javaPrimitiveType!!),
                context,
                false,
            )
        } catch (e: Exception) {
            Log.w(TAG, "enableOtherPush(false) skipped: ${e.message}")
        }
        // The access id and key are both set before registerPush is invoked at the end of this
        // method.
        invokeStatic(
            "com.tencent.android.tpush.XGPushConfig",
            "setAccessId",
            arrayOf(Context::class.java, Long::class.javaPrimitiveType!!),
            context,
            accessId,
        )
        invokeStatic(
            "com.tencent.android.tpush.XGPushConfig",
            "setAccessKey",
            arrayOf(Context::class.java, String::class.java),
            context,
            accessKey,
        )
        // Route notification callbacks to RemoteNotifyHandler.
        runCatching {
            // Every interface call on this proxy is forwarded to the RemoteNotifyHandler instance.
            // Any failure here is only logged, and registration continues.
            val proxy = Proxy.newProxyInstance(
                XGPushNotifactionCallback::class.java.classLoader,
                arrayOf(XGPushNotifactionCallback::class.java),
                RemoteNotifyHandler(context.applicationContext),
            )
            // Found by reflection, so a missing method lands in onFailure instead of aborting
            // registration.
            XGPushManager::class.java
                .getMethod("setNotifactionCallback", XGPushNotifactionCallback::class.java)
                .invoke(null, proxy)
        }.onFailure { throwable ->
            Log.w(TAG, "foreground notification gate unavailable: ${throwable.message}")
        }
        ensureCallbackLoaded()
        // The proxy forwards each XGIOperateCallback call to RegisterCallbackHandler(0). The
        // caller's success is sent as soon as the registerPush invocation returns, independent of
        // what the callback later receives.
        val callback = Proxy.newProxyInstance(
            XGIOperateCallback::class.java.classLoader,
            arrayOf(XGIOperateCallback::class.java),
            RegisterCallbackHandler(0),
        )
        invokeStatic(
            "com.tencent.android.tpush.XGPushManager",
            "registerPush",
            arrayOf(Context::class.java, XGIOperateCallback::class.java),
            context,
            callback,
        )
    }

    private fun clearAccounts(context: Context) {
        ensureCallbackLoaded()
        // Here the handler is built with this instance rather than a number. If any step throws,
        // onMethodCall falls back to the overload without a callback.
        val callback = Proxy.newProxyInstance(
            XGIOperateCallback::class.java.classLoader,
            arrayOf(XGIOperateCallback::class.java),
            RegisterCallbackHandler(this),
        )
        invokeStatic(
            "com.tencent.android.tpush.XGPushManager",
            "clearAccounts",
            arrayOf(Context::class.java, XGIOperateCallback::class.java),
            context,
            callback,
        )
    }

    private fun upsertAccounts(context: Context, accounts: Map<*, *>) {
        // The nested class is loaded by its binary name, which uses a dollar sign.
        val accountInfoClass = Class.forName("com.tencent.android.tpush.XGPushManager\$AccountInfo")
        // Each account becomes one AccountInfo built from an int type and a String value.
        val ctor = accountInfoClass.getConstructor(Int::class.javaPrimitiveType, String::class.java)
        val infoList = ArrayList<Any>()
        for ((k, v) in accounts) {
            // A non-String key throws ClassCastException, which reaches Dart as tpns_error.
            val keyStr = k as String
            // Non-String or empty values and non-integer keys are skipped. For example, {"1":
            // "abc", "x": "d", "2": ""} yields a single AccountInfo with type 1.
            val value = v as? String ?: continue
            if (value.isEmpty()) continue
            val accountType = keyStr.toIntOrNull() ?: continue
            infoList.add(ctor.newInstance(accountType, value))
        }
        // If every entry was skipped, nothing is sent to the SDK and the caller reports
        // tpns_error.
        if (infoList.isEmpty()) throw IllegalArgumentException("no valid string account values")
        ensureCallbackLoaded()
        val callback = Proxy.newProxyInstance(
            XGIOperateCallback::class.java.classLoader,
            arrayOf(XGIOperateCallback::class.java),
            RegisterCallbackHandler(2),
        )
        invokeStatic(
            "com.tencent.android.tpush.XGPushManager",
            "upsertAccounts",
            arrayOf(Context::class.java, List::class.java, XGIOperateCallback::class.java),
            context,
            infoList,
            callback,
        )
    }

    /** Returns false when no valid account type was given. */
    private fun delAccountsByKeys(context: Context, accountTypes: List<*>): Boolean {
        // The set drops duplicates, so ["3", 3, 3.7] becomes {3}; a Number is truncated by toInt.
        val keys = HashSet<Int>()
        for (t in accountTypes) {
            when (t) {
                is Number -> keys.add(t.toInt())
                is String -> keys.add(t.toInt())
                else -> continue
            }
        }
        if (keys.isEmpty()) return false
        ensureCallbackLoaded()
        val callback = Proxy.newProxyInstance(
            XGIOperateCallback::class.java.classLoader,
            arrayOf(XGIOperateCallback::class.java),
            RegisterCallbackHandler(2),
        )
        // The lookup asks for a Set parameter, and a HashSet satisfies it.
        invokeStatic(
            "com.tencent.android.tpush.XGPushManager",
            "delAccountsByKeys",
            arrayOf(Context::class.java, Set::class.java, XGIOperateCallback::class.java),
            context,
            keys,
            callback,
        )
        return true
    }

    /** Makes sure the XGIOperateCallback class is loaded. */
    private fun ensureCallbackLoaded() {
        XGIOperateCallback::class.java
    }

    private fun notificationAuthStatus(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, a granted POST_NOTIFICATIONS permission returns 1.
            val granted = context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            if (granted) {
                return 1
            }
            // The value now depends on three things: whether an activity is attached, whether a
            // rationale is due and whether a start call is parked. Only the branch below consults
            // the NotificationManager: 0 once the prompt was answered, else -1 (never asked);
            // every other path returns 0.
            val act = activity
            if (act != null &&
                !act.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) &&
                pendingResult == null
            ) {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
                return if (manager != null && !manager.areNotificationsEnabled() && permissionAsked) 0 else -1
            }
            return 0
        }
        // Below Android 13 the result is 1 when notifications are enabled or the manager is
        // unavailable, and 0 otherwise.
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        return if (manager == null || manager.areNotificationsEnabled()) 1 else 0
    }

    private fun invokeStatic(className: String, method: String, paramTypes: Array<Class<*>>, vararg args: Any?): Any? {
        // Throws ClassNotFoundException or NoSuchMethodException when the SDK lacks the class or
        // method. Each caller catches these as Exception.
        val cls = Class.forName(className)
        // getMethod finds public methods only and needs exact parameter types, which is why
        // callers pass javaPrimitiveType for boolean and long.
        val m = cls.getMethod(method, *paramTypes)
        // The receiver is null because every target is static. An exception thrown by the target
        // arrives wrapped in InvocationTargetException, whose message can be null, so Dart may get
        // a null error message.
        return m.invoke(null, *args)
    }

    companion object {
        private const val TAG = "Tpns"
        private const val CHANNEL_NAME = "modi_app/pridevia"
        /**
         * The same constant is passed to requestPermissions and checked in
         * onRequestPermissionsResult.
         */
        private const val REQ_NOTIFICATION_PERMISSION = 21729

        /** Channel of the currently attached engine. */
        @Volatile
        var activeChannel: MethodChannel? = null

        /** True while the private chat is visible in the foreground. */
        @Volatile
        var privateChatVisible: Boolean = false

        /** Logs the clearAccounts outcome and forwards it to Dart. */
        fun notifyAccountsCleared(err: String?) {
            // A null error is logged as (none) and reaches Dart as a null error entry.
            Log.i(TAG, "clearAccounts finished error=${err ?: "(none)"}")
            PushBridge.sendToChannel(
                "onAccountsCleared",
                mapOf("error" to err),
            )
        }
    }
}
