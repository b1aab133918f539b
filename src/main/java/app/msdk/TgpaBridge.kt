/*
 * Starts the TGPA SDK at most once and forwards a cached OpenID and bind info to it. init returns
 * if an instance already exists or startup has begun, logs the privacy skip only once, and
 * otherwise marks startup as begun and runs TgpaInitTask on a new thread. reportPending does
 * nothing until sdkInstance is non-null. Once it is, reportPending takes and clears both pending
 * values under lock and hands them to the SDK by reflection, so values queued before the SDK
 * exists wait for a later call.
 */
package app.msdk

import android.content.Context

import startup.TgpaInitTask
import unnamed.LogAndStringUtil

/** TGPA：异步 init；上报缓存的 openid/绑区信息。 */
object TgpaBridge {
    private const val TAG = "[TGPA] "

    @JvmField
    val lock = Any()

    @Volatile
    @JvmField
    var appContext: Context? = null

    @Volatile
    @JvmField
    var sdkInstance: Any? = null

    @Volatile
    @JvmField
    var initStarted = false

    @Volatile
    @JvmField
    var privacySkipLogged = false

    @JvmField
    var pendingOpenId: String? = null

    @JvmField
    var pendingUserInfo: HashMap<String, Any?>? = null

    @JvmStatic
    fun log(message: String) {
        LogAndStringUtil.logInfo(TAG, message, "TGPA")
    }

    @JvmStatic
    fun init(context: Context?, privacyAgreed: Boolean) {
        if (sdkInstance != null || initStarted) return
        if (!privacyAgreed) {
            if (!privacySkipLogged) {
                privacySkipLogged = true
                log("init skip privacy")
            }
            return
        }
        // A null context returns before initStarted is set, so a later call can still start the
        // SDK.
        val ctx = context?.applicationContext ?: return
        initStarted = true
        Thread(TgpaInitTask(ctx, 2)).start()
    }

    @JvmStatic
    fun reportPending() {
        val sdk = sdkInstance ?: return
        val openId: String?
        val userInfo: HashMap<String, Any?>?
        synchronized(lock) {
            openId = pendingOpenId
            userInfo = pendingUserInfo
            pendingOpenId = null
            pendingUserInfo = null
        }
        if (openId != null) {
            try {
                sdk.javaClass.getMethod(
                    "updateGameInfo",
                    String::class.java,
                    String::class.java
                ).invoke(sdk, "OpenID", openId)
                log("openid len=${openId.length}")
            } catch (e: Throwable) {
                log("openid fail")
            }
        }
        if (userInfo != null) {
            try {
                sdk.javaClass.getMethod(
                    "reportGameUserInfo",
                    Context::class.java,
                    HashMap::class.java
                ).invoke(sdk, appContext, userInfo)
                log("bind keys=${userInfo.keys.joinToString(",")}")
            } catch (e: Throwable) {
                log("bind fail")
            }
        }
    }
}
