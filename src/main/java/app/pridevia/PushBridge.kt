/*
 * Provides static helpers shared by the push handlers: one-shot reporter completion, main-thread
 * posting to the active Flutter channel, recursive conversion of org.json values to plain maps and
 * lists, and reflective calls whose failures are swallowed.
 */
package app.pridevia

import android.os.Handler
import android.os.Looper
import pigeon.webview.WebCallbackReporter
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

object PushBridge {
    @JvmStatic
    fun completeOnce(done: Ref.BooleanRef, callback: WebCallbackReporter, result: Boolean) {
        // The first call sets element and invokes the callback. Every later call with the same ref
        // returns immediately.
        if (done.element) return
        done.element = true
        callback(result)
    }

    @JvmStatic
    fun sendToChannel(method: String, payload: Map<String, Any?>) {
        // When no channel is active, the message is silently dropped.
        val ch = TpnsPlugin.activeChannel ?: return
        Handler(Looper.getMainLooper()).post { ch.invokeMethod(method, payload) }
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun convertJson(value: Any?): Any? {
        return when (value) {
            // JSONObject.NULL becomes Kotlin null, so the output holds only null, scalars,
            // strings, HashMap and ArrayList.
            null, JSONObject.NULL -> null
            is JSONObject -> {
                val m = HashMap<String, Any?>()
                val keys = value.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    m[k] = convertJson(value.get(k))
                }
                m
            }
            is JSONArray -> {
                // Arrays and nested objects convert recursively. For example, {"a":[1,{"b":null}]}
                // becomes a map from a to a list [1, map b→null].
                val l = ArrayList<Any?>(value.length())
                for (i in 0 until value.length()) {
                    l.add(convertJson(value.get(i)))
                }
                l
            }
            else -> value
        }
    }

    @JvmStatic
    fun callStringGetter(target: Any, method: String): String? {
        // Returns null if there is no public no-arg method, if the call throws, or if it returns
        // null.
        return runCatching {
            target.javaClass.getMethod(method).invoke(target)?.toString()
        }.getOrNull()
    }

    @JvmStatic
    fun invokeDoNotify(notification: Any) {
        // Failures are logged and not rethrown, so a notification without doNotify does not break
        // the caller.
        runCatching {
            notification.javaClass.getMethod("doNotify").invoke(notification)
            android.util.Log.i("Tpns", "doNotify ok")
        }.onFailure { e ->
            android.util.Log.w("Tpns", "doNotify failed: ${e.message}")
        }
    }
}
