/*
 * The webview_flutter plugin's WebViewClient part: Dart creates a WebViewClient (pigeon_defaultConstructor with
 * its identifier), and the client's visited-history updates go back to Dart.
 */
package pigeon.webview

import device.phone.PigeonRegistrar
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

class WebViewFlutterPlugin : FlutterPlugin {
  /** The webview role of the registrar: messenger, InstanceManager and codec. */
  @JvmField var registrar: PigeonRegistrar? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    val r = PigeonRegistrar(1)
    r.binaryMessenger = binding.binaryMessenger
    r.instanceManager = InstanceManager()
    registrar = r
    val clientApi = object : PigeonHostApiBase(r) {}
    channel(binding.binaryMessenger, r).setMessageHandler { message, reply ->
      reply.reply(
        try {
          val identifier = ((message as List<*>)[0] as Number).toLong()
          (r.instanceManager as InstanceManager).addDartCreatedInstance(WebViewClientImpl(clientApi), identifier)
          listOf(null)
        } catch (e: RuntimeException) {
          listOf(e.javaClass.simpleName, e.message, null)
        }
      )
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel(binding.binaryMessenger, registrar!!).setMessageHandler(null)
    registrar = null
  }

  private fun channel(messenger: BinaryMessenger, r: PigeonRegistrar) = BasicMessageChannel<Any?>(
    messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.pigeon_defaultConstructor", r.messageCodec()
  )
}
