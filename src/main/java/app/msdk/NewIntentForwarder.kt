/*
 * Listens for new intents on the Flutter activity, lets the plugin check each one, then hands it
 * to MSDK through MsdkBridge's reflective lifecycle forwarding.
 */
package app.msdk

import android.content.Intent
import io.flutter.plugin.common.PluginRegistry

class NewIntentForwarder(
    private val plugin: MsdkLoginPlugin,
) : PluginRegistry.NewIntentListener {
    override fun onNewIntent(intent: Intent): Boolean {
        plugin.onNewIntentCheck(intent)
        MsdkBridge.forwardLifecycleCallWithArgs(
            methodName = "onNewIntent",
            argClasses = arrayOf(Intent::class.java),
            args = arrayOf(intent),
        )
        // Returning false leaves the intent unconsumed, so other registered listeners still
        // receive it.
        return false
    }

}
