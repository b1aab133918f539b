/* Sends a compression's progress (0..100) to Dart as "updateProgress" {taskId, progress}, on the main thread. */
package video.compress

import android.os.Handler
import android.os.Looper

class ProgressListener(private val plugin: VideoCompressPlugin, private val taskId: String) {
  private val main = Handler(Looper.getMainLooper())

  fun onProgress(percent: Double) {
    main.post { plugin.channel.invokeMethod("updateProgress", mapOf("taskId" to taskId, "progress" to percent)) }
  }
}
