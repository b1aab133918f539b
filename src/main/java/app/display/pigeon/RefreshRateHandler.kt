/*
 * Serves one Pigeon message channel of the refresh-rate host API, chosen by mode, and calls the
 * matching RefreshRateHost method. Every reply is a list holding the single result, or null for
 * calls that return nothing. Any Throwable raised inside the try is turned into the reply by
 * wrapError. Arguments are cast from the message list before the try, so only host-side failures
 * become error replies.
 */
package app.display.pigeon

import android.os.Build
import app.util.wrapError
import io.flutter.plugin.common.BasicMessageChannel
import refreshrate.RefreshRateHost

/**
 * mode must match the channel that setUp registers this instance on. Every branch except 0 casts
 * api to RefreshRateHost inside its try, so a failed cast comes back as an error reply.
 */
class RefreshRateHandler(
  private val api: RefreshRateHostApi,
  private val mode: Int
) : BasicMessageChannel.MessageHandler<Any?> {
  override fun onMessage(msg: Any?, reply: BasicMessageChannel.Reply<Any?>) {
    when (mode) {
      0 -> {
        // Mode 0 (isSupported) never touches the host and always replies true.
        run {
          var wrapped = listOf<Any?>()
          try {
            wrapped = listOf<Any?>(true)
          } catch (exception: Throwable) {
            wrapped = wrapError(exception)
          }
          reply.reply(wrapped)
        }
      }
      1 -> {
        run {
          var wrapped = listOf<Any?>()
          try {
            // Mode 1 replies with the host's readDisplayInfo result as the only list element.
            val output = (api as RefreshRateHost).readDisplayInfo()
            wrapped = listOf(output)
          } catch (exception: Throwable) {
            wrapped = wrapError(exception)
          }
          reply.reply(wrapped)
        }
      }
      // Modes 2 and 4 both call applyMaxRate. Modes 3 and 5 both call applyDefaultRate.
      2 -> {
        run {
          var wrapped = listOf<Any?>()
          try {
            (api as RefreshRateHost).applyMaxRate()
            wrapped = listOf<Any?>(null)
          } catch (exception: Throwable) {
            wrapped = wrapError(exception)
          }
          reply.reply(wrapped)
        }
      }
      3 -> {
        run {
          var wrapped = listOf<Any?>()
          try {
            (api as RefreshRateHost).applyDefaultRate()
            wrapped = listOf<Any?>(null)
          } catch (exception: Throwable) {
            wrapped = wrapError(exception)
          }
          reply.reply(wrapped)
        }
      }
      4 -> {
        run {
          var wrapped = listOf<Any?>()
          try {
            (api as RefreshRateHost).applyMaxRate()
            wrapped = listOf<Any?>(null)
          } catch (exception: Throwable) {
            wrapped = wrapError(exception)
          }
          reply.reply(wrapped)
        }
      }
      5 -> {
        run {
          var wrapped = listOf<Any?>()
          try {
            (api as RefreshRateHost).applyDefaultRate()
            wrapped = listOf<Any?>(null)
          } catch (exception: Throwable) {
            wrapped = wrapError(exception)
          }
          reply.reply(wrapped)
        }
      }
      6 -> {
        run {
          val args = msg as List<Any?>
          val rateArg = args[0] as Double
          var wrapped = listOf<Any?>()
          try {
            val host = api as RefreshRateHost
            // API 30 and later use matchContentRate, and older versions use
            // matchContentRateLegacy. The Double is narrowed to Float, so 119.88 becomes 119.88f.
            if (Build.VERSION.SDK_INT >= 30) host.matchContentRate(rateArg.toFloat()) else host.matchContentRateLegacy(rateArg.toFloat())
            wrapped = listOf<Any?>(null)
          } catch (exception: Throwable) {
            wrapped = wrapError(exception)
          }
          reply.reply(wrapped)
        }
      }
      7 -> {
        run {
          val args = msg as List<Any?>
          val durationMsArg = args[0] as Long
          var wrapped = listOf<Any?>()
          try {
            (api as RefreshRateHost).startBoost(durationMsArg)
            wrapped = listOf<Any?>(null)
          } catch (exception: Throwable) {
            wrapped = wrapError(exception)
          }
          reply.reply(wrapped)
        }
      }
      8 -> {
        run {
          val args = msg as List<Any?>
          val categoryArg = args[0] as Long
          var wrapped = listOf<Any?>()
          try {
            val host = api as RefreshRateHost
            // On API 35 and later, the category sets a requested frame rate on the decor view.
            // Category 0 maps to 0.0f, and any value above 2 or below 0 maps to -4.0f. A null
            // activity or window skips the call, and an Exception from the call is swallowed, so
            // the reply is still a success.
            if (Build.VERSION.SDK_INT >= 35) {
              // Category index to the requested frame-rate value
              val frameRate = when (categoryArg.toInt()) {
                0 -> 0.0f
                1 -> -2.0f
                2 -> -3.0f
                else -> -4.0f
              }
              try {
                host.activity?.window?.decorView?.setRequestedFrameRate(frameRate)
              } catch (e: Exception) {
                // best effort
              }
            } else {
              // Below API 35, categories 0 and 1 both apply the default rate and 3 applies the max
              // rate. Any other value changes nothing but still replies success.
              when (categoryArg.toInt()) {
                0 -> host.applyDefaultRate()
                1 -> host.applyDefaultRate()
                3 -> host.applyMaxRate()
              }
            }
            wrapped = listOf<Any?>(null)
          } catch (exception: Throwable) {
            wrapped = wrapError(exception)
          }
          reply.reply(wrapped)
        }
      }
      else -> {
        run {
          val args = msg as List<Any?>
          val enabledArg = args[0] as Boolean
          var wrapped = listOf<Any?>()
          try {
            val host = api as RefreshRateHost
            // Touch boost is set only on API 35 and later. Older versions, a null activity or an
            // Exception from the window all leave it unchanged and still reply success.
            if (Build.VERSION.SDK_INT >= 35) {
              try {
                host.activity?.window?.setFrameRateBoostOnTouchEnabled(enabledArg)
              } catch (e: Exception) {
                // best effort
              }
            }
            wrapped = listOf<Any?>(null)
          } catch (exception: Throwable) {
            wrapped = wrapError(exception)
          }
          reply.reply(wrapped)
        }
      }
    }
  }
}
