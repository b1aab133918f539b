/*
 * Answers the toggle and isEnabled Pigeon messages for a wakelock API. The constructor's action
 * picks the branch. Each branch replies once, either with a one-element list or with the list
 * built from whatever Throwable it caught.
 */
package unnamed

import android.app.Activity
import app.util.wrapError
import android.view.WindowManager
import video.compress.CompressionCancelledException
import io.flutter.plugin.common.BasicMessageChannel
import nd.ActivityHolder

/** Pigeon message handler; `action` 0 serves `toggle`, any other value serves `isEnabled`. */
class WakelockMessageHandler(val api: WakelockApi?, val action: Int) : BasicMessageChannel.MessageHandler<Any> {
  @Suppress("LocalVariableName")
  override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any>) {
    when (action) {
      0 -> {
        // The payload must be a list whose first element is a ToggleMessage. These casts run
        // outside the try, so a bad payload throws instead of replying.
        val args = message as List<*>
        val msgArg = args[0] as ToggleMessage
        var wrapped: List<Any?>
        try {
          (api as ActivityHolder).toggle(msgArg)
          wrapped = listOf(null)
        } catch (exception: Throwable) {
          wrapped = wrapError(exception)
        }
        reply.reply(wrapped)
      }
      else -> {
        var wrapped: List<Any?>
        try {
          val state = (api as ActivityHolder).state!!
          val activity: Activity = state.activity ?: throw CompressionCancelledException()
          // The infix and binds tighter than !=, so this tests the keep-screen-on bit in the
          // current window flags.
          val enabled = activity.getWindow().getAttributes().flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
          val wakelockStatus = WakelockStatus(enabled)
          wrapped = listOf(wakelockStatus)
        } catch (exception: Throwable) {
          wrapped = wrapError(exception)
        }
        reply.reply(wrapped)
      }
    }
  }
}
