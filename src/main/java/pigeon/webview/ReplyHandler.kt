/*
 * Turns Dart's reply to a Flutter-API message into the callback's Result: [null] is success, [code,
 * message, details] a PigeonError, anything else a channel error.
 */
package pigeon.webview

import app.display.pigeon.PigeonError
import io.flutter.plugin.common.BasicMessageChannel

class ReplyHandler(private val callback: (Result<Unit>) -> Unit, @JvmField val kind: Int) :
  BasicMessageChannel.Reply<Any?> {
  override fun reply(reply: Any?) {
    callback(
      when {
        reply !is List<*> -> Result.failure(PigeonError("channel-error", "Unable to establish connection on channel.", ""))
        reply.size > 1 -> Result.failure(PigeonError(reply[0] as String, reply[1] as String?, reply[2]))
        else -> Result.success(Unit)
      }
    )
  }
}
