/*
 * The GaldeRel (resource hub) plugin: sets up the GalderelHostApi channels, each answered by the
 * PigeonMessageHandler of its type. initialize reads InitConfig with InitConfigCodec; the other
 * methods answer ResourceInfo and Response with ResponseCodec.
 */
package app.galderel

import app.messages.GalderelHostApiImpl
import app.messages.InitConfigCodec
import app.messages.ResponseCodec
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

class GalderelPlugin : FlutterPlugin {
  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    GalderelHostApiImpl.context = binding.applicationContext
    setUp(binding.binaryMessenger, true)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) = setUp(binding.binaryMessenger, false)

  private fun setUp(messenger: BinaryMessenger, attach: Boolean) {
    METHODS.forEachIndexed { i, method ->
      BasicMessageChannel<Any?>(
        messenger, "dev.flutter.pigeon.GalderelHostApi.$method",
        if (i == 0) InitConfigCodec.INSTANCE else ResponseCodec.INSTANCE,
      ).setMessageHandler(if (attach) PigeonMessageHandler(10 + i) else null)
    }
  }

  private companion object {
    /** In handler-type order, 10 to 18. */
    val METHODS = listOf(
      "initialize", "configure", "get", "getLatest", "getFetchedResConfig", "load", "loadLatest",
      "loadLatestWithOption", "reportBusinessEvent",
    )
  }
}
