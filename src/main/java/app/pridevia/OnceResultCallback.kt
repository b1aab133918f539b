/*
 * Adapts a Flutter MethodChannel result to a WebCallbackReporter. It converts any reply to a
 * Boolean and reports it at most once through the shared done flag.
 */
package app.pridevia

import pigeon.webview.WebCallbackReporter
import io.flutter.plugin.common.MethodChannel
import kotlin.jvm.internal.Ref

class OnceResultCallback(
    @JvmField val done: Ref.BooleanRef,
    @JvmField val callback: WebCallbackReporter,
) : MethodChannel.Result {
    override fun success(result: Any?) {
        // Numbers map to non-zero, so 0 gives false and 2 gives true. Null and other types give
        // true.
        val value = when (result) {
            is Boolean -> result
            is Number -> result.toInt() != 0
            else -> true
        }
        PushBridge.completeOnce(done, callback, value)
    }

    /**
     * Errors and missing handlers both report true.
     */
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        PushBridge.completeOnce(done, callback, true)
    }

    override fun notImplemented() {
        PushBridge.completeOnce(done, callback, true)
    }
}
