/*
 * Holds one display snapshot returned by the refresh-rate host API. Every field is nullable and
 * defaults to null, so a producer fills only what it can report.
 */
package app.display.pigeon

data class DisplayInfoMessage(
  val currentRate: Double? = null,
  val maxRate: Double? = null,
  val minRate: Double? = null,
  val supportedRates: List<Double?>? = null,
  val isVariableRefreshRate: Boolean? = null,
  val engineTargetRate: Double? = null,
  val iosProMotionEnabled: Boolean? = null,
  val androidApiLevel: Long? = null,
  val isLowPowerMode: Boolean? = null,
  val thermalStateIndex: Long? = null,
  val hasAdaptiveRefreshRate: Boolean? = null,
  val displayServer: String? = null,
  val monitorCount: Long? = null,
)
