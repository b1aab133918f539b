/*
 * Forwards push-related broadcasts to a Flutter MethodChannel. onReceive copies the intent's
 * action and every extra, as strings, into one map, picks a Dart method name from the action and
 * posts the call to the main looper. The channel lives in a volatile static field that must be set
 * before broadcasts arrive; until then events are logged and dropped.
 */
package com.valranex.modi.tpns

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.MethodChannel

/**
 * Reicht die Tencent-TPNS-Intents (PUSH_MESSAGE, FEEDBACK) samt Extras
 * ueber [channel] an die Dart-Seite weiter.
 */
class TpnsPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action ?: return
        val payload = hashMapOf<String, String?>("action" to action)
        intent.extras?.let { extras ->
            for (key in extras.keySet()) {
                payload[key] = extras.get(key)?.toString()
            }
        }
        // Any other action returns here, so no Dart method is called for it.
        val method = when (action) {
            "com.tencent.android.xg.vip.action.PUSH_MESSAGE" -> "onRemoteNotification"
            "com.tencent.android.xg.vip.action.FEEDBACK" -> "onNotificationResponse"
            else -> return
        }
        val ch = channel
        if (ch == null) {
            Log.d("TpnsReceiver", "$method dropped (no channel) keys=${payload.keys}")
            return
        }
        Handler(Looper.getMainLooper()).post { ch.invokeMethod(method, payload) }
    }

    companion object {
        @Volatile
        @JvmField
        var channel: MethodChannel? = null
    }
}
