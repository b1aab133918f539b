/*
 * The refresh_rate Flutter plugin: registers the RefreshRateHostApi Pigeon channels and sets the
 * attached activity window's preferred display mode or refresh rate.
 */
package refreshrate

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.Display
import app.display.pigeon.DisplayInfoMessage
import app.display.pigeon.PigeonError
import app.display.pigeon.RefreshRateHostApi
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import kotlin.math.abs

class RefreshRateHost : FlutterPlugin, ActivityAware, RefreshRateHostApi {
  var activity: Activity? = null
  private val handler = Handler(Looper.getMainLooper())
  private var boostEnd: Runnable? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) =
    RefreshRateHostApi.setUp(binding.binaryMessenger, this)

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) =
    RefreshRateHostApi.setUp(binding.binaryMessenger, null)

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    boostEnd?.let { handler.removeCallbacks(it) }
    boostEnd = null
    activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

  override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

  private fun requireActivity(): Activity =
    activity ?: throw PigeonError("NO_ACTIVITY", "refresh rate needs an attached activity", null)

  @Suppress("DEPRECATION")
  private fun display(a: Activity): Display = a.windowManager.defaultDisplay

  /** Modes of the current resolution. */
  private fun modes(d: Display): List<Display.Mode> {
    val cur = d.mode
    return d.supportedModes.filter { it.physicalWidth == cur.physicalWidth && it.physicalHeight == cur.physicalHeight }
  }

  fun readDisplayInfo(): DisplayInfoMessage {
    val a = requireActivity()
    val d = display(a)
    val rates = modes(d).map { it.refreshRate.toDouble() }.distinct().sorted()
    val pm = a.getSystemService(Context.POWER_SERVICE) as PowerManager
    val preferred = a.window.attributes.preferredDisplayModeId.let { id -> d.supportedModes.firstOrNull { it.modeId == id } }
    val preferredRate = a.window.attributes.preferredRefreshRate
    return DisplayInfoMessage(
      currentRate = d.refreshRate.toDouble(),
      maxRate = rates.maxOrNull(),
      minRate = rates.minOrNull(),
      supportedRates = rates,
      isVariableRefreshRate = rates.size > 1,
      engineTargetRate = preferred?.refreshRate?.toDouble()
        ?: if (preferredRate > 0f) preferredRate.toDouble() else d.refreshRate.toDouble(),
      androidApiLevel = Build.VERSION.SDK_INT.toLong(),
      isLowPowerMode = pm.isPowerSaveMode,
      thermalStateIndex = if (Build.VERSION.SDK_INT >= 29) pm.currentThermalStatus.toLong() else null,
      monitorCount = (a.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager).displays.size.toLong(),
    )
  }

  private fun preferMode(mode: Display.Mode?) {
    val w = requireActivity().window
    val attrs = w.attributes
    attrs.preferredDisplayModeId = mode?.modeId ?: 0
    attrs.preferredRefreshRate = 0f
    w.attributes = attrs
  }

  fun applyMaxRate() {
    cancelBoost()
    preferMode(modes(display(requireActivity())).maxByOrNull { it.refreshRate })
  }

  fun applyDefaultRate() {
    cancelBoost()
    preferMode(null)
  }

  /** The lowest mode whose rate is a whole multiple of the content rate, else the closest one. */
  fun matchContentRate(rate: Float) {
    cancelBoost()
    val ms = modes(display(requireActivity())).sortedBy { it.refreshRate }
    preferMode(ms.firstOrNull { m -> (m.refreshRate / rate).let { abs(it - Math.round(it)) < 0.01f && it >= 0.99f } }
      ?: ms.minByOrNull { abs(it.refreshRate - rate) })
  }

  fun matchContentRateLegacy(rate: Float) {
    cancelBoost()
    val w = requireActivity().window
    val attrs = w.attributes
    attrs.preferredDisplayModeId = 0
    attrs.preferredRefreshRate = rate
    w.attributes = attrs
  }

  /** The max rate for durationMs, then the preference held before the boost. */
  fun startBoost(durationMs: Long) {
    val a = requireActivity()
    val pending = boostEnd
    val before = a.window.attributes.let { it.preferredDisplayModeId to it.preferredRefreshRate }
    applyMaxRate()
    val end = pending ?: Runnable {
      boostEnd = null
      activity?.window?.let { w ->
        val attrs = w.attributes
        attrs.preferredDisplayModeId = before.first
        attrs.preferredRefreshRate = before.second
        w.attributes = attrs
      }
    }
    boostEnd = end
    handler.postDelayed(end, durationMs)
  }

  private fun cancelBoost() {
    boostEnd?.let { handler.removeCallbacks(it) }
    boostEnd = null
  }

  override fun isSupported() = true
  override fun getDisplayInfo() = readDisplayInfo()
  override fun enable() = applyMaxRate()
  override fun disable() = applyDefaultRate()
  override fun preferMax() = applyMaxRate()
  override fun preferDefault() = applyDefaultRate()
  override fun matchContent(targetHz: Double) =
    if (Build.VERSION.SDK_INT >= 30) matchContentRate(targetHz.toFloat()) else matchContentRateLegacy(targetHz.toFloat())
  override fun boost(durationMs: Long) = startBoost(durationMs)
  override fun setCategory(level: Long) = when (level.toInt()) { 0, 1 -> applyDefaultRate(); 3 -> applyMaxRate(); else -> Unit }
  override fun setTouchBoost(enabled: Boolean) {
    if (Build.VERSION.SDK_INT >= 35) activity?.window?.setFrameRateBoostOnTouchEnabled(enabled)
  }
}
