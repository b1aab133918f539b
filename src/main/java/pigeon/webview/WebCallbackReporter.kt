/*
 * Answers a yes/no callback for the object it was built for; kind picks the role. Kind 29 gets
 * Dart's shouldPresentNotification answer for a TPNS notification: true lets the notification
 * show itself (its doNotify), false drops it.
 */
package pigeon.webview

import android.util.Log

class WebCallbackReporter(@JvmField val target: Any, @JvmField val kind: Int) {
    operator fun invoke(result: Boolean) {
        if (kind != 29) return
        if (!result) {
            Log.i("Tpns", "notification suppressed by Dart")
            return
        }
        runCatching { target.javaClass.getMethod("doNotify").invoke(target) }
            .onFailure { Log.w("Tpns", "doNotify failed: ${it.message}") }
    }
}
