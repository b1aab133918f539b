/*
 * Connects the app to the MSDK login, web view, tools and sensitive-info APIs, the GCloud
 * lifecycle and plugin loader, HttpDNS and the Tencent OpenSDK. Almost every call goes through
 * reflection, so a missing class or method is logged and absorbed rather than crashing. Login
 * results are read field by field from whatever object getLoginRet returns, then flattened by
 * buildLoginResult into a map that holds a nested "raw" map. One-time setup steps share
 * module-level flags, guarded by double-checked locking on the MsdkLoginPlugin class object.
 * privacyAgreed gates the OpenSDK grant, QQ SDK creation and the delayed re-grants, while
 * setDnsOpenId stores an id that applyOpenIdToHttpDns keeps pushing until the resolver accepts it.
 */
package app.msdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.syrotro.gcloud.msdk.api.login.MSDKLogin
import com.syrotro.gcloud.msdk.api.login.MSDKLoginObserver
import com.syrotro.gcloud.msdk.api.tools.MSDKTools
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewObserver
import com.tencent.gcloud.httpdns.HttpDnsResolver
import com.tencent.gcloud.plugin.GCloudAppLifecycle
import com.tencent.gcloud.plugin.PluginUtils
import com.tencent.tauth.Tencent
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.Locale
import org.json.JSONObject
import app.msdk.MsdkLoginPlugin.Companion.gcloudLifecycleListeners as lifecycleListenerSet
import app.msdk.MsdkLoginPlugin.Companion.gcloudPluginNames as gcloudPackageSet
import app.msdk.MsdkLoginPlugin.Companion.httpDnsInitialized
import app.msdk.MsdkLoginPlugin.Companion.lifecycleClassNames
import app.msdk.MsdkLoginPlugin.Companion.mainHandler
import app.msdk.MsdkLoginPlugin.Companion.observersRegistered
import app.msdk.MsdkLoginPlugin.Companion.pluginNames as knownPluginNames
import app.msdk.MsdkLoginPlugin.Companion.pluginsLoaded
import app.msdk.MsdkLoginPlugin.Companion.privacyAgreed
import app.msdk.MsdkLoginPlugin.Companion.sensitiveClassNames
import unnamed.LogAndStringUtil

/** The MSDK, GCloud, HttpDNS and OpenSDK calls of the plugin and the activity, with their one-time state. */
object MsdkBridge {
@Volatile private var sdkCreated = false
@Volatile private var dnsOpenId: String? = null
@Volatile private var dnsOpenIdApplied = false
@Volatile private var httpDnsPrefetchStarted = false
@Volatile @JvmField var loginObserverRegistered = false
@Volatile @JvmField var webViewObserverRegistered = false
private var finishCount = 0

/** Set before a login; installs the login observer it builds. */
var loginObserverFactory: (() -> MSDKLoginObserver?)? = null
    set(value) { field = value; value?.let { setLoginObserver(it) } }

/** Set before a login; installs the web view observer it builds. */
var webViewObserverFactory: (() -> MSDKWebViewObserver?)? = null
    set(value) { field = value; value?.let { setWebViewObserver(it) } }

/**
 * The primitive boolean class is needed here because getMethod matches parameter types exactly,
 * and a method declared with boolean will not be found through java.lang.Boolean.
 */
private val BOOLEAN_TYPE: Class<*> = java.lang.Boolean.TYPE

fun buildLoginResult(ret: Any?): Map<String, Any?> {
    // A null ret gives a three-key map with retCode -1 and no "raw" entry, so callers must not
    // assume "raw" is present.
    if (ret == null) {
        return mapOf(
            "retCode" to -1,
            "retMsg" to "null login ret",
            "channel" to ""
        )
    }

    // Each field goes through readReflectiveField and a safe cast, so a missing field or one of
    // the wrong type falls back to a default: -1 for retCode, 0 for channelId and "" for the
    // strings.
    val retCode = readReflectiveField(ret, "retCode") as? Int ?: -1
    val retMsg = (readReflectiveField(ret, "retMsg") as? String)?.trim().orEmpty()
    val thirdMsg = (readReflectiveField(ret, "thirdMsg") as? String)?.trim().orEmpty()
    val msg = (readReflectiveField(ret, "msg") as? String)?.trim().orEmpty()
    val channel = readReflectiveField(ret, "channel") as? String ?: ""
    val openId = readReflectiveField(ret, "openID") as? String ?: ""
    val token = readReflectiveField(ret, "token") as? String ?: ""
    val channelId = readReflectiveField(ret, "channelID") as? Int ?: 0
    val extraJson = readReflectiveField(ret, "extraJson") as? String ?: ""
    val channelInfo = readReflectiveField(ret, "channelInfo") as? String ?: ""

    // Returns the trimmed value, or null when it is blank, so that the elvis chain below skips
    // blank candidates and moves on to the next source.
    fun openId(value: String?): String? {
        val trimmed = value?.trim()
        return trimmed?.takeIf { it.isNotEmpty() }
    }

    // Prefer thirdMsg; otherwise msg, unless it is empty or the same as retMsg.
    val effectiveMsg = when {
        thirdMsg.isNotEmpty() -> thirdMsg
        msg.isEmpty() -> retMsg
        // Example: if thirdMsg is "", msg is "SUCCESS" and retMsg is "success", this branch is
        // taken and "success" is kept, because the comparison ignores case.
        msg.equals(retMsg, ignoreCase = true) -> retMsg
        else -> msg
    }

    // The first non-blank value wins, checked in this order: the uid field, the channelOpenId
    // field, the channel_openid field, and then the keys inside the channelInfo JSON.
    val channelOpenId = openId(readReflectiveField(ret, "uid") as? String)
        ?: openId(readReflectiveField(ret, "channelOpenID") as? String)
        ?: openId(readReflectiveField(ret, "channel_openid") as? String)
        ?: openIdFromChannelInfo(channelInfo)

    // The raw map uses lowercase keys ("openid", "channelid") and the outer map uses camelCase.
    // Consumers reading either map must use the matching spelling.
    val raw = linkedMapOf<String, Any?>(
        "retCode" to retCode,
        "retMsg" to retMsg,
        "msg" to effectiveMsg,
        "thirdMsg" to thirdMsg,
        "channel" to channel,
        "openid" to openId,
        "token" to token,
        "channelid" to channelId,
        "extraJson" to extraJson,
        "login_source" to "msdk_login_observer"
    )
    // Optional keys are added only when they have a value, so a reader must treat an absent key
    // the same as an empty one.
    if (channelInfo.isNotEmpty()) {
        raw["channel_info"] = channelInfo
    }
    if (!channelOpenId.isNullOrEmpty()) {
        // The same channel open id is written under both "channel_openid" and "uid".
        raw["channel_openid"] = channelOpenId
        raw["uid"] = channelOpenId
    }

    // linkedMapOf keeps insertion order, so "channelOpenId" is appended after "raw", and only when
    // it is non-empty.
    return linkedMapOf(
        "retCode" to retCode,
        "retMsg" to retMsg,
        "channel" to channel,
        "openId" to openId,
        "token" to token,
        "channelId" to channelId,
        "raw" to raw
    ).also { result ->
        if (!channelOpenId.isNullOrEmpty()) {
            result["channelOpenId"] = channelOpenId
        }
    }
}

private fun openIdFromChannelInfo(channelInfo: String): String? {
    // The keys are tried in list order. optString returns "" for a missing key, so a missing key
    // counts as blank. Example: {"openid":" ","uid":"42"} yields "42". Malformed JSON is caught by
    // runCatching and yields null.
    if (channelInfo.isBlank()) return null
    return runCatching {
        val json = JSONObject(channelInfo)
        listOf("channel_openid", "openid", "uid")
            .firstNotNullOfOrNull { key -> json.optString(key).trim().takeIf { it.isNotEmpty() } }
    }.getOrNull()
}

fun getLoginRet(): Any? {
    return try {
        // The method is static, so it is invoked with a null receiver. Any failure is logged and
        // becomes null, which buildLoginResult turns into retCode -1.
        val m = MSDKLogin::class.java.getMethod("getLoginRet")
        m.invoke(null)
    } catch (t: Throwable) {
        LogAndStringUtil.logWarn("MSDKLogin.getLoginRet failed: ", t.message, "CnMsdk")
        null
    }
}

/**
 * Walks up the class hierarchy. At each level it first tries a public field, then a declared field
 * with access forced. A field holding null cannot be told apart from a missing field, because both
 * return null.
 */
fun readReflectiveField(target: Any, name: String): Any? {
    var cls: Class<*>? = target.javaClass
    while (cls != null) {
        try {
            val f = cls.getField(name)
            return f.get(target)
        } catch (ignored: Throwable) {
        }
        try {
            val f = cls.getDeclaredField(name)
            f.isAccessible = true
            return f.get(target)
        } catch (ignored: Throwable) {
        }
        cls = cls.superclass
    }
    return null
}

/** Opens the Prajna web view through MSDKTools.openPrajnaWebView(String). */
fun invokePrajnaWebView(jsonStr: String?): Boolean {
    // A null or empty payload returns false before the plugins are loaded.
    if (jsonStr.isNullOrEmpty()) return false
    ensurePluginsLoaded()
    // Reflection exceptions are not caught here and reach the caller. A non-Boolean return value
    // counts as false.
    val m = MSDKTools::class.java.getMethod("openPrajnaWebView", String::class.java)
    val ok = m.invoke(null, jsonStr) as? Boolean ?: false
    Log.i("CnMsdk", "MSDKTools.openPrajnaWebView ok=$ok jsonLen=${jsonStr.length}")
    return ok
}

fun openWebUrl(
    url: String,
    onlySupportWeb: Int,
    supportLandscape: Boolean,
    isUseUrlEncode: Boolean,
    extraJson: String,
    isSupportFullScreen: Boolean
) {
    // An empty url is a silent no-op. Any reflection failure after this point propagates to the
    // caller.
    if (url.isEmpty()) return
    ensurePluginsLoaded()
    val clazz = MSDKWebView::class.java
    // The order must match the declared signature exactly: String, int, boolean, boolean, String,
    // boolean. The invoke arguments below follow the same order.
    val params = arrayOf<Class<*>>(
        String::class.java,
        Int::class.javaPrimitiveType!!,
        BOOLEAN_TYPE,
        BOOLEAN_TYPE,
        String::class.java,
        BOOLEAN_TYPE
    )
    val m = clazz.getMethod("openUrl", *params)
    m.invoke(null, url, onlySupportWeb, supportLandscape, isUseUrlEncode, extraJson, isSupportFullScreen)
    Log.i("CnMsdk", "MSDKWebView.openUrl ok urlLen=${url.length} isUseUrlEncode=$isUseUrlEncode")
}

fun loadPluginLibrary(name: String) {
    // Tries PluginUtils.loadLibrary first and returns on success. Any failure falls through to
    // System.loadLibrary, and this function itself never throws.
    try {
        val cls = PluginUtils::class.java
        val m = cls.getDeclaredMethod("loadLibrary", String::class.java)
        m.invoke(cls, name)
        Log.d("CnMsdk", "loadPluginByReflection($name) ok via com.tencent.gcloud.plugin.PluginUtils")
        return
    } catch (t: Throwable) {
        // Failures for names in gcloudPackageSet are logged at DEBUG. Failures for any other name
        // are logged at WARN.
        val expected = name in gcloudPackageSet
        val msg = "loadPluginByReflection($name) PluginUtils path failed, fallback to System.loadLibrary: ${t.message}"
        if (expected) Log.d("CnMsdk", msg) else Log.w("CnMsdk", msg)
    }

    try {
        System.loadLibrary(name)
        Log.d("CnMsdk", "System.loadLibrary($name) ok (fallback)")
    } catch (t2: Throwable) {
        // A second failure is logged at INFO for names in gcloudPackageSet and at ERROR otherwise.
        if (name in gcloudPackageSet) {
            // 未接入 GCloud 热更时的预期路径：这些 Plugin 本就不在包内，跳过即可。
            Log.i("CnMsdk", "$name 不在包内，跳过（未接入 GCloud 热更时属预期）")
        } else {
            Log.e("CnMsdk", "System.loadLibrary($name) also failed: ${t2.message}", t2)
        }
    }
}

/** Registers the lifecycle observers by name on the GCloudAppLifecycle instance, once. */
fun registerLifecycleObservers() {
    // The fast path reads the flag without the lock. The check is repeated inside the lock so that
    // two racing callers register only once.
    if (observersRegistered) return
    synchronized(MsdkLoginPlugin::class.java) {
        if (observersRegistered) return
        val success = try {
            // Returning with a null instance leaves the flag false, so a later call tries again.
            val cls = lifecycleInstance() ?: return
            val m = cls.javaClass.getMethod("addObserverByName", String::class.java)

            // Each name is registered on its own. One failure neither stops the rest nor blocks
            // the flag from being set.
            lifecycleClassNames.forEach { name ->
                runCatching { m.invoke(cls, name) }
                    .onSuccess { Log.d("CnMsdk", "addObserverByName($name) ok") }
                    .onFailure { t ->
                        // Observers in lifecycleListenerSet are expected to be missing and only logged at INFO.
                        val msg = "addObserverByName($name) failed: ${t.message}"
                        if (name in lifecycleListenerSet) {
                            Log.i("CnMsdk", "$msg（未接入 GCloud 热更时属预期）")
                        } else {
                            Log.w("CnMsdk", msg)
                        }
                    }
            }

            // success becomes true as soon as addObserverByName resolves, even if some names
            // failed. Failed observers are therefore never retried.
            true
        } catch (t: Throwable) {
            Log.e("CnMsdk", "registerLifecycleObservers failed: ${t.message}", t)
            false
        }

        if (success && !observersRegistered) observersRegistered = true
    }
}

fun lifecycleInstance(): Any? {
    return try {
        val lifecycleClass = GCloudAppLifecycle::class.java
        (runCatching { lifecycleClass.getField("Instance") }.getOrNull()
            ?: runCatching { lifecycleClass.getMethod("getInstance") }.getOrNull())?.let { accessor ->
                when (accessor) {
                    is Field -> accessor.get(null)
                    is Method -> accessor.invoke(null)
                    else -> null
                }
            }
    } catch (t: Throwable) {
        LogAndStringUtil.logWarn("lifecycleInstance() not found: ", t.message, "CnMsdk")
        null
    }
}

fun forwardLifecycleCall(methodName: String) {
    try {
        // When there is no lifecycle instance the call is silently skipped. Only no-argument
        // methods can be forwarded this way.
        val cls = lifecycleInstance() ?: return
        cls.javaClass.getMethod(methodName).invoke(cls)
    } catch (t: Throwable) {
        Log.w("CnMsdk", "lifecycle.$methodName forward failed: ${t.message}")
    }
}

fun forwardLifecycleCallWithArgs(
    methodName: String,
    argClasses: Array<Class<*>>,
    args: Array<Any?>
) {
    try {
        val cls = lifecycleInstance() ?: return
        // argClasses must match the declared parameter types exactly, primitives included, and
        // args must be in the same order.
        val m = cls.javaClass.getMethod(methodName, *argClasses)
        m.invoke(cls, *args)
    } catch (t: Throwable) {
        Log.w("CnMsdk", "lifecycle.$methodName forward failed: ${t.message}")
    }
}

fun loginWithChannel(channel: String, permissions: String, extraJson: String) {
    val clazz = MSDKLogin::class.java
    val params = arrayOf<Class<*>>(
        String::class.java,
        String::class.java,
        String::class.java,
        String::class.java
    )
    val m = clazz.getMethod("login", *params)
    // The third argument is always empty. Reflection failures reach the caller, including when
    // this is called from loginWithQr's fallback.
    m.invoke(null, channel, permissions, "", extraJson)
}

@JvmStatic fun logoutChannel(channel: String) {
    val clazz = MSDKLogin::class.java
    val params = arrayOf<Class<*>>(
        String::class.java,
        String::class.java,
        java.lang.Boolean.TYPE
    )
    val m = clazz.getMethod("logout", *params)
    // Always passes an empty second argument and false. Exceptions propagate.
    m.invoke(null, channel, "", false)
}

@JvmStatic fun getEncodedUrl(url: String): String {
    // On an empty or failed result the original url is returned, so the caller always gets a
    // usable string.
    if (url.isEmpty()) return url
    ensurePluginsLoaded()
    return try {
        val clazz = MSDKWebView::class.java
        val m = clazz.getMethod("getEncodeUrl", String::class.java)
        val encodeUrl = m.invoke(null, url) as? String
        if (encodeUrl.isNullOrEmpty()) {
            Log.w("CnMsdk", "MSDKWebView.getEncodeUrl returned empty urlLen=${url.length}")
            url
        } else {
            Log.i("CnMsdk", "MSDKWebView.getEncodeUrl ok inLen=${url.length} outLen=${encodeUrl.length}")
            encodeUrl
        }
    } catch (t: Throwable) {
        LogAndStringUtil.logWarn("MSDKWebView.getEncodeUrl failed: ", t.message, "CnMsdk")
        url
    }
}

fun loginWithQr(channel: String, permissions: String) {
    // Falls back to a normal login with {"QRCode":true} when QRLogin cannot be called.
    try {
        val clazz = MSDKLogin::class.java
        val params = arrayOf<Class<*>>(
            String::class.java,
            String::class.java,
            String::class.java,
            String::class.java
        )
        val m = clazz.getMethod("QRLogin", *params)
        m.invoke(null, channel, permissions, "", "")
        Log.i("CnMsdk", "MSDKLogin.QRLogin(channel=$channel) dispatched")
    } catch (t: Throwable) {
        LogAndStringUtil.logWarn("MSDKLogin.QRLogin unavailable, fallback login+QRCode: ", t.message, "CnMsdk")
        // If this fallback throws as well, the exception leaves loginWithQr.
        loginWithChannel(channel, permissions, """{"QRCode":true}""")
        Log.i("CnMsdk", "MSDKLogin.login(channel=$channel, QRCode=true) dispatched")
    }
}

/** retCode 0 and 20 count as logged in. */
@JvmStatic fun getLoginOpenId(): String? {
    ensurePluginsLoaded()
    return try {
        val ret = getLoginRet()
        // Goes through buildLoginResult, so a null ret becomes retCode -1 and then null. Example:
        // retCode 20 with openId " abc " returns "abc".
        val result = buildLoginResult(ret)
        val retCode = result["retCode"] as? Int ?: -1
        if (retCode != 0 && retCode != 20) null
        else (result["openId"] as? String)?.trim().orEmpty().takeIf { it.isNotEmpty() }
    } catch (t: Throwable) {
        LogAndStringUtil.logWarn("MSDKLogin.getLoginRet failed: ", t.message, "CnMsdk")
        null
    }
}

@JvmStatic fun updateSensitiveInfo() {
    // Backslashes must be escaped before quotes. Otherwise the backslashes added for the quotes
    // would be doubled. Example: a"b becomes {"Model":"a\"b"}.
    val model = (Build.MODEL ?: "").trim().ifEmpty { "unknown" }
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
    val payload = """{"Model":"$model"}"""
    for (clazzName in sensitiveClassNames) {
        // Stops at the first class in sensitiveClassNames that accepts the call. A warning is
        // logged only if every class fails.
        try {
            Class.forName(clazzName).getMethod("setSensitiveInfo", String::class.java).invoke(null, payload)
            Log.i("CnMsdk", "MSDKSensitive($clazzName).setSensitiveInfo ok: $payload")
            return
        } catch (ignored: Throwable) {
            /* try next */
        }
    }
    LogAndStringUtil.logWarn("MSDKSensitive.setSensitiveInfo failed: ", payload, "CnMsdk")
}

fun enableSensitiveCollection() {
    // Collection is allowed first, then the model is sent, and only then is the OAID collection
    // flag set.
    setSensitiveCollectAllowed(true)
    updateSensitiveInfo()
    val receiver = null
    val value = """{"OAID":true}"""
    for (clazzName in sensitiveClassNames) {
        try {
            Class.forName(clazzName).getMethod("setCollectSensitiveInfo", String::class.java)
                .invoke(receiver, value)
            Log.i("CnMsdk", "MSDKSensitive($clazzName).setCollectSensitiveInfo ok: $value")
            return
        } catch (ignored: Throwable) {
        }
    }
    Log.w("CnMsdk", "MSDKSensitive.setCollectSensitiveInfo failed: $value")
}

@JvmStatic fun setSensitiveCollectAllowed(granted: Boolean): Boolean {
    for (clazzName in sensitiveClassNames) {
        try {
            // Returns true from the first class that accepts the call, and false if none do.
            Class.forName(clazzName).getMethod("setCouldCollectSensitiveInfo", Boolean::class.javaPrimitiveType)
                .invoke(null, granted)
            Log.i("CnMsdk", "MSDKSensitive($clazzName).setCouldCollectSensitiveInfo($granted) ok")
            return true
        } catch (ignored: Throwable) {
        }
    }
    Log.w("CnMsdk", "MSDKSensitive.setCouldCollectSensitiveInfo($granted) failed: no class")
    return false
}

@JvmStatic fun grantPermissions() {
    runCatching {
        // Two-argument overload first, then the single-argument one.
        try {
            // The two-argument overload, which also takes the device model, is tried first. Any
            // failure there falls back to the one-argument form, and a failure of both is only
            // logged.
            Tencent::class.java
                .getMethod("setIsPermissionGranted", Boolean::class.javaPrimitiveType, String::class.java)
                .invoke(null, true, Build.MODEL ?: "")
        } catch (ignored: Throwable) {
            Tencent::class.java
                .getMethod("setIsPermissionGranted", Boolean::class.javaPrimitiveType)
                .invoke(null, true)
        }
        Log.d("CnMsdk", "Tencent.setIsPermissionGranted(true) applied")
    }.onFailure { t ->
        Log.w("CnMsdk", "Tencent.setIsPermissionGranted(true) failed: ${t.message}", t)
    }
}

/**
 * @return (ok, error message). Creates the Tencent OpenSDK instance with the application context.
 */
fun initQqSdk(activity: Context?): Pair<Boolean, String?> {
    // Checked before anything else, so no OpenSDK grant is applied until privacy is agreed.
    if (!privacyAgreed) {
        Log.w("CnMsdk", "QQ share blocked: privacy not agreed")
        return Pair(false, "QQ OpenSDK not ready: privacy not agreed")
    }
    // These grant steps run on every call, even when the activity turns out to be null or the SDK
    // was already created.
    grantPermissions()
    setSensitiveCollectAllowed(true)
    updateSensitiveInfo()
    val act = activity ?: run {
        Log.w("CnMsdk", "QQ share blocked: Activity context null")
        return Pair(false, "QQ OpenSDK not ready: Activity context null")
    }
    // Prefers the application context so the SDK instance does not hold on to the activity.
    val appCtx = act.applicationContext ?: act
    if (sdkCreated) return Pair(true, null)
    // A blank config value or a lookup failure falls back to the fixed literal.
    val appId = (runCatching {
        val v = MSDKTools::class.java
            .getMethod("getConfig", String::class.java, String::class.java)
            .invoke(null, "QQ_APP_ID", "")
        (v as? String)?.trim()?.takeIf { it.isNotEmpty() }
    }.onFailure { t ->
        LogAndStringUtil.logWarn("MSDKTools.getConfig(QQ_APP_ID) failed: ", t.message, "CnMsdk")
    }.getOrNull() ?: "YOUR_QQ_APP_ID")
    // The authority is built from the application's package name.
    val fileProvider = "${appCtx.packageName}.QQSDKFileprovider"
    return runCatching {
        val inst = try {
            Tencent::class.java
                .getMethod(
                    "createInstance",
                    String::class.java,
                    Context::class.java,
                    String::class.java
                )
                .invoke(null, appId, appCtx, fileProvider)
        } catch (t: NoSuchMethodException) {
            // Only NoSuchMethodException switches to the two-argument overload. Other failures go
            // to getOrElse.
            Tencent::class.java
                .getMethod("createInstance", String::class.java, Context::class.java)
                .invoke(null, appId, appCtx)
        }
        // Only a non-null instance sets sdkCreated, so a null result leaves creation open for the
        // next call.
        sdkCreated = inst != null
        Log.i(
            "CnMsdk",
            "Tencent.createInstance appId=$appId ctx=${appCtx.javaClass.simpleName} authority=$fileProvider ok=${sdkCreated}"
        )
        if (sdkCreated) Pair(true, null)
        else Pair(false, "QQ OpenSDK not ready: createInstance returned null")
    }.getOrElse { e ->
        Log.e("CnMsdk", "Tencent.createInstance failed: ${e.message}", e)
        Pair(false, "QQ OpenSDK not ready: createInstance failed (" + e.message + ")")
    }
}

/** Pushes the stored open id to HttpDNS through WGSetDnsOpenId, until it has been accepted once. */
fun applyOpenIdToHttpDns() {
    val id = dnsOpenId
    // Skips when no id is stored or the id was already accepted.
    if (id.isNullOrEmpty() || dnsOpenIdApplied) return
    val resolver = getHttpDnsResolver()
    if (resolver == null) {
        Log.w("CnMsdk", "HttpDNS setOpenId 跳过：HttpDnsResolver 不可用")
        return
    }
    runCatching {
        val result = resolver.javaClass.getMethod("WGSetDnsOpenId", String::class.java).invoke(resolver, id)
        val applied = result as? Boolean
        // Only an explicit true marks the id as applied. false or a non-Boolean result leaves it
        // pending, and resolveHostByName retries it before each lookup.
        if (applied == true) dnsOpenIdApplied = true
        Log.i("CnMsdk", "HttpDNS setOpenId(WGSetDnsOpenId) ok=$applied openidLen=${id.length}")
    }.onFailure { t ->
        LogAndStringUtil.logWarn("HttpDNS setOpenId(WGSetDnsOpenId) failed: ", t.message, "CnMsdk")
    }
}

/**
 * Re-applies the OpenSDK privacy grant right away and at increasing delays after a QQ or WeChat login.
 */
fun scheduleReapplyPrivacyGrant(channel: String) {
    // Only the exact channel strings "QQ" and "WeChat" schedule anything.
    if (channel != "QQ" && channel != "WeChat") return
    if (!privacyAgreed) return
    finishCount++
    val count = finishCount
    val r = Runnable {
        // privacyAgreed is checked again when the Runnable runs, so revoking consent inside the
        // window turns the later runs into no-ops.
        if (!privacyAgreed) return@Runnable
        grantPermissions()
        setSensitiveCollectAllowed(true)
        updateSensitiveInfo()
    }
    mainHandler.post(r)
    // The same Runnable runs 11 times: once right away, then at delays from 25 ms up to 5000 ms.
    longArrayOf(25, 50, 100, 150, 250, 500, 1000, 2000, 3000, 5000).forEach { d -> mainHandler.postDelayed(r, d) }
    Log.d("CnMsdk", "scheduleReapplyTencentPrivacyGrantAfterMsdkLogin($channel)")
}

@JvmStatic fun setDnsOpenId(openId: String) {
    // A new id resets the applied flag. The same id is retried only if it has not been accepted
    // yet.
    if (openId.isEmpty() || (openId == dnsOpenId && dnsOpenIdApplied)) return
    dnsOpenId = openId
    dnsOpenIdApplied = false
    applyOpenIdToHttpDns()
}

fun isQqDomain(domain: String): Boolean {
    val host = domain.trim().lowercase(Locale.ROOT).trimEnd('.')
    return host.isNotEmpty() && (host == "qq.com" || host.endsWith(".qq.com"))
}

/** Splits "first;second" into a pair; missing or empty parts become "0". */
fun parseSemicolonPair(value: String?): Pair<String, String> {
    if (value.isNullOrEmpty()) return Pair("0", "0")
    // Parts after the second are ignored. Example: "a; ;c" gives ("a", "0").
    val parts = value.split(";")
    val first = parts.getOrNull(0)?.trim()?.takeIf { it.isNotEmpty() } ?: "0"
    val second = parts.getOrNull(1)?.trim()?.takeIf { it.isNotEmpty() } ?: "0"
    return Pair(first, second)
}

/** Starts a one-time background HttpDNS lookup of www.qq.com. */
fun prefetchHttpDns() {
    val domain = "www.qq.com"
    if (httpDnsPrefetchStarted) return
    // The flag is set before the thread starts, so repeated calls do not start a second lookup.
    httpDnsPrefetchStarted = true
    Thread { resolveHostByName(domain) }.start()
}

/**
 * A null or unknown channel falls back to the English message.
 */
fun loginCancelledMessage(channel: String?): String = when (channel) {
    "QQ" -> "您取消了QQ授权"
    "WeChat" -> "您取消了微信授权"
    else -> "User cancelled"
}

fun applyUserAgreedPrivacyPolicy(agreed: Boolean) {
    // The flag is set first so that the gated functions called below and later see the new value.
    privacyAgreed = agreed
    if (!agreed) {
        Log.i("CnMsdk", "setUserAgreedPrivacyPolicy(false): skip OpenSDK grant")
        // The false path disallows collection and revokes the grant using both overloads. All
        // failures are ignored.
        setSensitiveCollectAllowed(false)
        try {
            try {
                Tencent::class.java
                    .getMethod("setIsPermissionGranted", BOOLEAN_TYPE, String::class.java)
                    .invoke(null, false, Build.MODEL ?: "")
            } catch (ignored: Throwable) {
                Tencent::class.java
                    .getMethod("setIsPermissionGranted", BOOLEAN_TYPE)
                    .invoke(null, false)
            }
        } catch (ignored: Throwable) {
        }
        return
    }
    // The true path enables collection, pushes the model and OAID flag, and then grants OpenSDK
    // permission.
    enableSensitiveCollection()
    grantPermissions()
    Log.i("CnMsdk", "applyUserAgreedPrivacyPolicy(true) ok")
}

@JvmStatic fun initHttpDns(context: Context): Boolean {
    // Uses the same double-checked pattern as the other one-time setup steps. A missing resolver
    // returns false and leaves the flag unset.
    if (httpDnsInitialized) return true
    synchronized(MsdkLoginPlugin::class.java) {
        if (httpDnsInitialized) return true
        val resolver = getHttpDnsResolver() ?: return false
        return try {
            // Debug mode follows the app's FLAG_DEBUGGABLE bit. The 2000 timeout is passed as a
            // primitive int.
            val debug = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            resolver.javaClass
                .getMethod(
                    "init",
                    Context::class.java,
                    String::class.java,
                    BOOLEAN_TYPE,
                    Int::class.javaPrimitiveType
                )
                .invoke(resolver, context, "YOUR_HTTPDNS_APP_KEY", debug, 2000)
            httpDnsInitialized = true
            Log.i("CnMsdk", "HttpDNS init ok (appkey=YOUR_HTTPDNS_APP_KEY, debug=$debug, timeout=2000)")
            // The prefetch starts only after a successful init. A failed init leaves the flag
            // false so the next call tries again.
            prefetchHttpDns()
            true
        } catch (t: Throwable) {
            Log.e("CnMsdk", "HttpDnsResolver.init failed (will retry next call): ${t.message}", t)
            false
        }
    }
}

@JvmStatic fun setLoginObserver(observerFactory: () -> MSDKLoginObserver?) {
    if (loginObserverRegistered) return
    synchronized(MsdkLoginPlugin::class.java) {
        if (loginObserverRegistered) return
        try {
            MSDKLogin::class.java
                .getMethod("setLoginObserver", MSDKLoginObserver::class.java)
                .invoke(null, observerFactory())
            loginObserverRegistered = true
            Log.i("CnMsdk", "MSDKLogin.setLoginObserver ok")
        } catch (t: Throwable) {
            Log.e("CnMsdk", "setLoginObserver failed: ${t.message}", t)
        }
    }
}

@JvmStatic fun ensurePluginsLoaded() {
    if (pluginsLoaded) return
    synchronized(MsdkLoginPlugin::class.java) {
        if (pluginsLoaded) return
        // loadPluginLibrary never throws, so the flag is set even when every load failed, and the
        // loads are not retried.
        for (name in knownPluginNames) {
            loadPluginLibrary(name)
        }
        pluginsLoaded = true
    }
}

fun setWebViewObserver(observerFactory: () -> MSDKWebViewObserver?) {
    if (webViewObserverRegistered) return
    synchronized(MsdkLoginPlugin::class.java) {
        if (webViewObserverRegistered) return
        try {
            MSDKWebView::class.java
                .getMethod("setWebViewObserver", MSDKWebViewObserver::class.java)
                .invoke(null, observerFactory())
            webViewObserverRegistered = true
            Log.i("CnMsdk", "MSDKWebView.setWebViewObserver ok")
        } catch (t: Throwable) {
            Log.e("CnMsdk", "setWebViewObserver failed: ${t.message}", t)
        }
    }
}

fun resolveHostByName(domain: String): String? {
    val resolver = getHttpDnsResolver() ?: return null
    // Any pending open id is pushed before each lookup. A result that is not a String becomes
    // null.
    applyOpenIdToHttpDns()
    return try {
        resolver.javaClass.getMethod("getAddrByName", String::class.java).invoke(resolver, domain) as? String
    } catch (t: Throwable) {
        Log.w("CnMsdk", "getAddrByName($domain) failed: ${t.message}")
        null
    }
}

fun getHttpDnsResolver(): Any? {
    return try {
        // The resolver is looked up again on every call, with no caching. A failure is logged at
        // ERROR and returns null.
        HttpDnsResolver::class.java.getMethod("getInstance").invoke(null)
    } catch (t: Throwable) {
        Log.e("CnMsdk", "HttpDnsResolver.getInstance() failed: ${t.message}", t)
        null
    }
}

fun isChannelInstalled(context: Context?, channel: String): Boolean {
    if (channel.isBlank()) return false
    // "Guest" always counts as installed. Otherwise the SDK's answer is used whenever it returns a
    // Boolean.
    if (channel == "Guest") return true
    try {
        val installed = MSDKTools::class.java
            .getMethod("IsChannelInstalled", String::class.java, String::class.java)
            .invoke(null, channel, "") as? Boolean
        if (installed != null) return installed
    } catch (t: Throwable) {
        Log.w("CnMsdk", "MSDKTools.IsChannelInstalled($channel) failed: ${t.message}")
    }
    if (context == null) return false
    // Only QQ and WeChat have a package fallback. Any other channel is assumed installed.
    val packageName = when (channel) {
        "QQ" -> "com.tencent.mobileqq"
        "WeChat" -> "com.tencent.mm"
        else -> return true
    }
    return try {
        // From API 33 onward the PackageInfoFlags overload is used. Earlier versions use the int
        // flags form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            context.packageManager.getPackageInfo(packageName, 0)
        }
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/** Rejects short, placeholder and all-zero device identifiers. */
fun isValidDeviceId(value: String?): Boolean {
    // Null becomes "" and fails the length test. Comparisons ignore case through lowercasing.
    // Example: a 15-character value is rejected.
    val normalized = value?.trim()?.lowercase(Locale.ROOT) ?: ""
    return normalized.length >= 16 &&
        normalized != "unknown" &&
        normalized != "disable" &&
        normalized != "null" &&
        normalized != "00000000-0000-0000-0000-000000000000"
}
}
