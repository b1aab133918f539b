/*
 * Builds the wakelock Pigeon codec: StandardMessageCodec plus ToggleMessage (type 129) and
 * WakelockStatus (type 130), each written as the list of its fields.
 */
package unnamed

import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class CodecInitializer(private val kind: Int) : () -> MessageCodec<Any> {
  override fun invoke(): MessageCodec<Any> = WakelockCodec()

  private class WakelockCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type) {
      129.toByte() -> (readValue(buffer) as List<*>).let { ToggleMessage(it[0] as Boolean?) }
      130.toByte() -> (readValue(buffer) as List<*>).let { WakelockStatus(it[0] as Boolean?) }
      else -> super.readValueOfType(type, buffer)
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
      when (value) {
        is ToggleMessage -> { stream.write(129); writeValue(stream, listOf(value.enable)) }
        is WakelockStatus -> { stream.write(130); writeValue(stream, listOf(value.enabled)) }
        else -> super.writeValue(stream, value)
      }
    }
  }
}
