/*
 * Declares the refresh-rate host API that Flutter can call and binds each of its ten methods to
 * its own BasicMessageChannel. setUp builds one RefreshRateHandler per channel, with a mode number
 * that picks the branch to run. All the channels share the lazily built codec, and passing null
 * removes every handler. Calling setUp again on the same messenger replaces the earlier handlers,
 * since each channel name holds one handler.
 */
package app.display.pigeon

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import refreshrate.RefreshRateHost

/** Generated interface from Pigeon that represents a handler of messages from Flutter. */
interface RefreshRateHostApi {
  /**
   * RefreshRateHandler never calls these members. It casts the api to RefreshRateHost and calls
   * that type's own methods, such as readDisplayInfo and applyMaxRate.
   */
  fun isSupported(): Boolean
  fun getDisplayInfo(): DisplayInfoMessage
  fun enable()
  fun disable()
  fun preferMax()
  fun preferDefault()
  /**
   * The handler passes targetHz on as a Float, while durationMs and level arrive as Long.
   */
  fun matchContent(targetHz: Double)
  fun boost(durationMs: Long)
  fun setCategory(level: Long)
  fun setTouchBoost(enabled: Boolean)

  companion object {
    /** The codec used by RefreshRateHostApi. */
    val codec: MessageCodec<Any?> by lazy {
      // Built once, on first access, from CodecFactory(9), a different argument than
      // RefreshRateFlutterApi passes. The cast is unchecked.
      CodecFactory(9).invoke() as MessageCodec<Any?>
    }
    /**
     * Sets up `api` to handle messages through the `binaryMessenger`; a null `api` clears the handlers.
     */
    fun setUp(binaryMessenger: BinaryMessenger, api: RefreshRateHost?) {
      // The suffix is empty, so separatedMessageChannelSuffix stays empty and each channel name
      // ends at the method name. A suffix such as "x" would become ".x", giving names ending in
      // getDisplayInfo.x.
      val messageChannelSuffix = ""
      var separatedMessageChannelSuffix = messageChannelSuffix
      separatedMessageChannelSuffix = if (separatedMessageChannelSuffix.isNotEmpty()) ".$separatedMessageChannelSuffix" else separatedMessageChannelSuffix
      run {
        // Each channel name is the fixed prefix plus the method name. The mode passed to the
        // handler must match that method's branch in RefreshRateHandler, here 1 for
        // getDisplayInfo.
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.refresh_rate.RefreshRateHostApi.getDisplayInfo$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler(RefreshRateHandler(api, mode = 1))
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.refresh_rate.RefreshRateHostApi.enable$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler(RefreshRateHandler(api, mode = 2))
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.refresh_rate.RefreshRateHostApi.disable$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler(RefreshRateHandler(api, mode = 3))
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.refresh_rate.RefreshRateHostApi.preferMax$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler(RefreshRateHandler(api, mode = 4))
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.refresh_rate.RefreshRateHostApi.preferDefault$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler(RefreshRateHandler(api, mode = 5))
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.refresh_rate.RefreshRateHostApi.matchContent$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler(RefreshRateHandler(api, mode = 6))
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.refresh_rate.RefreshRateHostApi.boost$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler(RefreshRateHandler(api, mode = 7))
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        // setCategory uses mode 8, whose single argument is the category index.
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.refresh_rate.RefreshRateHostApi.setCategory$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler(RefreshRateHandler(api, mode = 8))
        } else {
          channel.setMessageHandler(null)
        }
      }
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.refresh_rate.RefreshRateHostApi.setTouchBoost$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler(RefreshRateHandler(api, mode = 9))
        } else {
          channel.setMessageHandler(null)
        }
      }
      // isSupported is registered last, with mode 0, the branch that replies true without calling
      // the host.
      run {
        val channel = BasicMessageChannel<Any?>(binaryMessenger, "dev.flutter.pigeon.refresh_rate.RefreshRateHostApi.isSupported$separatedMessageChannelSuffix", codec)
        if (api != null) {
          channel.setMessageHandler(RefreshRateHandler(api, mode = 0))
        } else {
          channel.setMessageHandler(null)
        }
      }
    }
  }
}
