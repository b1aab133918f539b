/*
 * Codec of the webview Pigeon API: instances the InstanceManager holds, and WebViews, go as type 128 plus
 * their identifier; the rest as the standard codec writes it.
 */
package pigeon.webview

import android.webkit.WebView
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream

class ProxyApiCodec(private val instanceManager: InstanceManager) : StandardMessageCodec() {
  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    if (value != null && (value is WebView || instanceManager.containsInstance(value))) {
      stream.write(128)
      writeValue(stream, instanceManager.identifierOf(value))
    } else {
      super.writeValue(stream, value)
    }
  }
}
