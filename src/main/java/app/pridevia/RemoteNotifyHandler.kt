/*
 * Intercepts a handleNotify callback, reads the notification's title, content and custom content
 * by reflection, and sends them to Flutter as onRemoteNotification. It then chooses how the system
 * notification is shown. If the app is in the foreground, the screen is on, the device is unlocked
 * and TpnsPlugin reports a private chat visible, the notification goes to a main-thread
 * DispatchTask. Otherwise the notification's own doNotify runs.
 */
package app.pridevia

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import pigeon.webview.WebCallbackReporter
import app.rtsp.dispatch.DispatchTask
import org.json.JSONObject
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class RemoteNotifyHandler(@JvmField val context: Context?) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        when (method.name) {
            "hashCode" -> return System.identityHashCode(proxy)
            "equals" -> return proxy === args?.getOrNull(0)
            "toString" -> return "RemoteNotifyHandler"
        }
        if (method.name != "handleNotify") return null
        // Calls with no first argument are ignored.
        val notification = args?.getOrNull(0) ?: return null
        val title = PushBridge.callStringGetter(notification, "getTitle")
        val content = PushBridge.callStringGetter(notification, "getContent")
        val customContent = PushBridge.callStringGetter(notification, "getCustomContent")
        // Custom content is parsed only if its trimmed text starts with "{". Malformed JSON, or a
        // result that is not a map, yields null instead of throwing.
        val userInfo = customContent?.let {
            if (it.isBlank() || !it.trim().startsWith("{")) return@let null
            runCatching {
                PushBridge.convertJson(JSONObject(it)) as? Map<String, Any?>
            }.getOrNull()
        }
        // merged holds the parsed JSON keys, or else the raw custom string under customContent.
        // Title and content are then added only where absent, so custom {"title":"A"} with title
        // "B" keeps "A".
        val merged = HashMap<String, Any?>()
        if (userInfo != null) {
            merged.putAll(userInfo)
        } else if (!customContent.isNullOrBlank()) {
            merged["customContent"] = customContent
        }
        if (!title.isNullOrBlank()) merged.putIfAbsent("title", title)
        if (!content.isNullOrBlank()) merged.putIfAbsent("content", content)
        val payload = mapOf(
            "title" to title,
            "content" to content,
            "customContent" to customContent,
            "userInfo" to merged
        )
        PushBridge.sendToChannel("onRemoteNotification", payload)
        val ctx = context!!
        var foreground = false
        val am = ActivityManager.RunningAppProcessInfo()
        // getMyMemoryState fills the passed info with this process's importance. Only
        // IMPORTANCE_FOREGROUND counts.
        ActivityManager.getMyMemoryState(am)
        if (am.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            val pm = ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager
            // A missing PowerManager counts as screen on, and a missing KeyguardManager as
            // unlocked, so the importance check alone then decides.
            val screenOn = pm?.isInteractive ?: true
            if (screenOn) {
                val km = ctx.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
                val locked = km?.isKeyguardLocked ?: false
                foreground = !locked
            }
        }
        val suppressInChat = TpnsPlugin.privateChatVisible
        android.util.Log.i("Tpns", "handleNotify foreground=$foreground privateChatVisible=$suppressInChat")
        // Both conditions must hold to divert the notification. The dispatched task receives the
        // same payload already sent to the channel.
        if (foreground && suppressInChat) {
            // Hand the notification off to a main-thread task instead of showing it directly
            val reporter = WebCallbackReporter(notification, 29)
            Handler(Looper.getMainLooper()).post(DispatchTask(19, reporter, payload))
        } else {
            // Lets the notification object display itself.
            PushBridge.invokeDoNotify(notification)
        }
        return null
    }
}
