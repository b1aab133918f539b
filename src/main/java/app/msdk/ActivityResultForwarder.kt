/*
 * Watches activity results to follow an OAuth login that is still pending, then passes every
 * result to the plugin's intent check and on to MSDK. A cancelled result does not end the login:
 * the plugin is polled, and if no result is ready the decision is left to a later foreground
 * check. Any other result code marks a return from the other app and schedules the plugin's
 * post-return check.
 */
package app.msdk

import android.app.Activity
import android.content.Intent
import android.util.Log
import io.flutter.plugin.common.PluginRegistry

class ActivityResultForwarder(
    private val plugin: MsdkLoginPlugin,
) : PluginRegistry.ActivityResultListener {
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ): Boolean {
        // Track OAuth returns while a login is still pending.
        if (plugin.pendingResult != null && MsdkLoginPlugin.supportsQrLogin(plugin.activeChannel)) {
            Log.i(
                "CnMsdk",
                "DIAG OAuth ActivityResult channel=${plugin.activeChannel} " +
                    "resultCode=$resultCode awaitingRealName=${plugin.awaitingRealName}"
            )

            // RESULT_CANCELED is not taken as a real cancel here; pollGetLoginRet returning true
            // means a login result was already available.
            if (resultCode == Activity.RESULT_CANCELED) {
                // Not cancelled here; the foreground check decides.
                val launchTag = plugin.activeChannel
                if (!plugin.pollGetLoginRet()) {
                    // The grace test only chooses which log line is written; both branches defer.
                    val inLaunchGrace = launchTag == "WeChat" && plugin.activeChannel == "WeChat" &&
                        System.currentTimeMillis() < plugin.launchGraceUntil
                    if (!inLaunchGrace) {
                        Log.i(
                            "CnMsdk",
                            "$launchTag OAuth: RESULT_CANCELED — defer to foreground check"
                        )
                    } else {
                        Log.i("CnMsdk", "WeChat OAuth: RESULT_CANCELED during launch grace — defer")
                    }
                }
            } else {
                plugin.returnedFromApp = true
                if (plugin.pendingResult != null) {
                    plugin.schedulePostReturnCheck()
                }
            }
        }
        // A null data intent skips the plugin check but is still forwarded below.
        data?.let { plugin.onNewIntentCheck(it) }
        MsdkBridge.forwardLifecycleCallWithArgs(
            methodName = "onActivityResult",
            argClasses = arrayOf(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!, Intent::class.java),
            args = arrayOf(requestCode, resultCode, data),
        )
        // Returning false leaves the result unconsumed for other listeners.
        return false
    }

}
