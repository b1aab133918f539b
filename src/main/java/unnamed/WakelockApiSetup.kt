/*
 * Registers the wakelock Pigeon handlers on two BasicMessageChannels, toggle and isEnabled, which
 * share one lazily built codec. A null api clears both handlers instead.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import le.Lazy
import le.LazyFactory
import nd.ActivityHolder

object WakelockApiSetup {
  @Suppress("LocalVariableName")
  val messageCodec : Lazy<MessageCodec<Any>> = LazyFactory.create(CodecInitializer(0))

  fun setUp(binaryMessenger: BinaryMessenger, api: ActivityHolder?) {
	val messageChannelSuffix = ""
	// The suffix is empty, so the channel names are exactly the base names; a non-empty suffix
	// would be joined with a dot.
	val separatedMessageChannelSuffix = if (messageChannelSuffix.length > 0) ".$messageChannelSuffix" else ""
	val channel = BasicMessageChannel<Any>(binaryMessenger, LogAndStringUtil.concat2("dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.toggle", separatedMessageChannelSuffix), messageCodec.getValue())
	if (api != null)
	{
	  // Action 0 makes the handler serve toggle and action 1 serve isEnabled, matching the channel
	  // each one is set on.
	  channel.setMessageHandler(WakelockMessageHandler(api, 0))
	}
	else
	{
	  channel.setMessageHandler(null)
	}
	val channel2 = BasicMessageChannel<Any>(binaryMessenger, LogAndStringUtil.concat2("dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.isEnabled", separatedMessageChannelSuffix), messageCodec.getValue())
	if (api != null)
	{
	  channel2.setMessageHandler(WakelockMessageHandler(api, 1))
	}
	else
	{
	  channel2.setMessageHandler(null)
	}
  }
}
