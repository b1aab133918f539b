/*
 * Builds the refresh-rate Pigeon codec (kind 8 for the Flutter API, 9 for the host API; both the
 * same codec): StandardMessageCodec plus DisplayInfoMessage (type 129, the list of its fields),
 * with every int read and written as a Long, as the handlers expect.
 */
package app.display.pigeon

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class CodecFactory(kind: Int) : () -> Any {
  override fun invoke(): Any = RefreshRateCodec()

  private class RefreshRateCodec : StandardMessageCodec() {
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type) {
      3.toByte() -> buffer.getInt().toLong()
      129.toByte() -> (readValue(buffer) as List<*>).let {
        @Suppress("UNCHECKED_CAST")
        DisplayInfoMessage(
          it[0] as Double?, it[1] as Double?, it[2] as Double?, it[3] as List<Double?>?, it[4] as Boolean?,
          it[5] as Double?, it[6] as Boolean?, it[7] as Long?, it[8] as Boolean?, it[9] as Long?,
          it[10] as Boolean?, it[11] as String?, it[12] as Long?,
        )
      }
      else -> super.readValueOfType(type, buffer)
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
      when (value) {
        is Int -> super.writeValue(stream, value.toLong())
        is DisplayInfoMessage -> {
          stream.write(129)
          writeValue(stream, with(value) {
            listOf(currentRate, maxRate, minRate, supportedRates, isVariableRefreshRate, engineTargetRate,
              iosProMotionEnabled, androidApiLevel, isLowPowerMode, thermalStateIndex, hasAdaptiveRefreshRate,
              displayServer, monitorCount)
          })
        }
        else -> super.writeValue(stream, value)
      }
    }
  }
}
