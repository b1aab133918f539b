/*
 * Holds a BinaryMessenger and a shared codec that is built from CodecFactory(8) on first access.
 */
package app.display.pigeon

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

class RefreshRateFlutterApi(private val messenger: BinaryMessenger) {
  companion object {
    val codec: MessageCodec<Any?> by lazy {
      CodecFactory(8).invoke() as MessageCodec<Any?>
    }
  }
}
