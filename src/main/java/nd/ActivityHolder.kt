/*
 * The wakelock_plus Flutter plugin: registers the WakelockPlusApi Pigeon channels and keeps the
 * screen on by setting FLAG_KEEP_SCREEN_ON on the attached activity's window.
 */
package nd

import android.app.Activity
import android.view.WindowManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import unnamed.ToggleMessage
import unnamed.WakelockApi
import unnamed.WakelockApiSetup
import video.compress.CompressionCancelledException

class ActivityHolder : FlutterPlugin, ActivityAware, WakelockApi {
  /** The activity the wakelock acts on; null while detached. */
  class State(var activity: Activity? = null)

  var state: State? = null

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    WakelockApiSetup.setUp(binding.binaryMessenger, this)
    state = State()
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    WakelockApiSetup.setUp(binding.binaryMessenger, null)
    state = null
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    state?.activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    state?.activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) = onAttachedToActivity(binding)

  override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

  override fun toggle(msg: ToggleMessage) {
    val activity = state!!.activity ?: throw CompressionCancelledException()
    if (msg.enable!!) {
      activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
      activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
  }
}
