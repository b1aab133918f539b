/*
 * A posted task whose job is chosen by mode. Mode 0 closes the window after a return from an OAuth
 * app, and extra is then the channel name used in logs and for the cancel message. Any other mode
 * pushes extra to Dart as onWeChatLaunchExtInfo.
 */
package app.msdk

import android.util.Log

class PostReturnTask(
    private val plugin: MsdkLoginPlugin,
    private val extra: String,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Nothing happens if the login already finished or if a result can still be
                // polled.
                if (plugin.pendingResult != null && !plugin.pollGetLoginRet()) {
                    if (plugin.awaitingRealName) {
                        // Realname H5 still open: restart the timeout instead of cancelling.
                        Log.i("CnMsdk", "$extra OAuth: post-return window ended during realname H5 — keep waiting")
                        plugin.cancelScheduledTasks()
                        plugin.handler.removeCallbacks(plugin.timeoutTask)
                        // The timeout is restarted at 300000 ms, five minutes from now; removing
                        // it first keeps two copies from being queued.
                        plugin.handler.postDelayed(plugin.timeoutTask, 300000L)
                    } else {
                        Log.i("CnMsdk", "$extra OAuth: post-return window ended without final ret — cancel")
                        // The login is finished with a null first argument and a CANCELED pair
                        // carrying the channel's cancel message.
                        plugin.finishLogin(
                            null,
                            "CANCELED" to MsdkBridge.loginCancelledMessage(extra),
                        )
                    }
                }
            }

            else -> {
                try {
                    // A failed push is only logged; the task never rethrows.
                    plugin.channel.invokeMethod("onWeChatLaunchExtInfo", extra)
                } catch (t: Throwable) {
                    Log.w("CnMsdk", "push onWeChatLaunchExtInfo failed: ${t.message}")
                }
            }
        }
    }

}
