/*
 * Acts as a reflective proxy handler for push callbacks. In mode 0 it forwards registration
 * success or failure to the active Flutter channel. In mode 1 it completes a pending clear through
 * TpnsPlugin.notifyAccountsCleared. In mode 2 it reports an account upsert or delete as
 * onAccountsUpdated.
 */
package app.pridevia

import android.os.Handler
import android.os.Looper
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

// mode 0: registerPush callback, mode 1: clear callback, mode 2: upsert/delete callback
class RegisterCallbackHandler(@JvmField val mode: Int) : InvocationHandler {
    /**
     * This constructor always builds a mode 1 (clear) handler and does not store the plugin
     * argument.
     */
    constructor(plugin: TpnsPlugin) : this(1)

    /**
     * Dispatches on the method name only. Any callback interface with onSuccess and onFail methods
     * works. Other methods, and calls in any other mode, fall through to return null.
     */
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        when (method.name) {
            "hashCode" -> return System.identityHashCode(proxy)
            "equals" -> return proxy === args?.getOrNull(0)
            "toString" -> return "RegisterCallbackHandler($mode)"
        }
        when (mode) {
            0 -> when (method.name) {
                "onSuccess" -> {
                    // The token comes from the first argument, and only its length is logged.
                    val token = args?.getOrNull(0)?.toString()
                    android.util.Log.i("Tpns", "registerPush onSuccess tokenLen=${token?.length ?: 0}")
                    val payload = mapOf(
                        "xgToken" to token,
                        "deviceToken" to null,
                        "error" to null
                    )
                    // If no channel is active, the result is dropped. Delivery is posted to the
                    // main looper because Flutter method channels must be invoked on the platform
                    // thread.
                    val ch = TpnsPlugin.activeChannel
                    ch?.let { c -> Handler(Looper.getMainLooper()).post { c.invokeMethod("onRegistered", payload) } }
                }
                "onFail" -> {
                    // Arguments are read by position: index 1 is the code and index 2 is the
                    // message, with a default message if absent. For example, args (x, 10004,
                    // null) give "code=10004 msg=register_failed".
                    val code = args?.getOrNull(1)
                    val msg = args?.getOrNull(2)?.toString() ?: "register_failed"
                    android.util.Log.w("Tpns", "registerPush onFail code=$code msg=$msg")
                    val fail = "code=$code msg=$msg"
                    val payload = mapOf("error" to fail)
                    val ch = TpnsPlugin.activeChannel
                    ch?.let { c -> Handler(Looper.getMainLooper()).post { c.invokeMethod("onRegisterFailed", payload) } }
                }
            }
            // A null error reports a successful clear. A failure passes the same code/msg string
            // format that registration uses.
            1 -> when (method.name) {
                "onSuccess" -> TpnsPlugin.notifyAccountsCleared(null)
                "onFail" -> {
                    val code = args?.getOrNull(1)
                    val msg = args?.getOrNull(2)?.toString() ?: "clear_failed"
                    TpnsPlugin.notifyAccountsCleared("code=$code msg=$msg")
                }
            }
            // mode 2: upsert/delete accounts callback
            2 -> when (method.name) {
                "onSuccess" -> PushBridge.sendToChannel("onAccountsUpdated", mapOf("error" to null))
                "onFail" -> PushBridge.sendToChannel("onAccountsUpdated", mapOf("error" to "code=${args?.getOrNull(1)} msg=${args?.getOrNull(2)}"))
            }
        }
        // Proxy callers receive null, which suits only void callbacks.
        return null
    }
}
