/*
 * The app's video/image compression Flutter plugin on channel "video_compress": compressVideo runs a
 * CompressTask, cancelCompression cancels it, resizeImage runs an ImageResizeTask. Work runs on
 * Dispatchers.IO; progress goes to Dart as "updateProgress" {taskId, progress}.
 */
package video.compress

import android.content.Context
import android.media.ExifInterface
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class VideoCompressPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
  lateinit var context: Context
  lateinit var channel: MethodChannel
  val sessions: MutableMap<String, VideoCompressor> = ConcurrentHashMap()
  private val jobs = ConcurrentHashMap<String, Job>()
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    context = binding.applicationContext
    channel = MethodChannel(binding.binaryMessenger, "video_compress")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
    scope.cancel()
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "compressVideo" -> {
        val path = call.argument<String>("path")
          ?: return result.error("BAD_ARGUMENT", "path is required", null)
        val taskId = call.argument<String>("taskId") ?: UUID.randomUUID().toString()
        val config = CompressorConfig(
          qualityIndex = call.argument<Int>("quality") ?: 0,
          bitrate = call.argument<Int>("bitrate"),
          width = call.argument<Int>("width"),
          height = call.argument<Int>("height"),
          frameRate = call.argument<Int>("frameRate"),
          includeAudio = call.argument<Boolean>("includeAudio") ?: true,
          deleteOrigin = call.argument<Boolean>("deleteOrigin") ?: false,
          outputPath = call.argument<String>("outputPath"),
          h264Profile = call.argument<Int>("h264Profile"),
          bitrateMode = call.argument<Int>("bitrateMode"),
          cqQuality = call.argument<Int>("cqQuality"),
          colorStandard = call.argument<Int>("colorStandard"),
          faststart = call.argument<Boolean>("faststart") ?: false,
          passthroughIfCompatible = call.argument<Boolean>("passthroughIfCompatible") ?: false,
        )
        val task = CompressTask(this, taskId, path, config, config.deleteOrigin, result)
        val job = scope.launch(start = CoroutineStart.LAZY) { try { task.run() } finally { jobs.remove(taskId) } }
        jobs[taskId] = job
        job.start()
      }
      "cancelCompression" -> {
        val taskId = call.argument<String>("taskId")
        val job = if (taskId != null) jobs[taskId] else null
        if (taskId != null) sessions[taskId]?.cancel()
        job?.cancel()
        result.success(job != null)
      }
      "resizeImage" -> {
        val path = call.argument<String>("path")
          ?: return result.error("BAD_ARGUMENT", "path is required", null)
        val task = ImageResizeTask(
          path, call.argument<Int>("maxWidth"), call.argument<Int>("maxHeight"), this,
          call.argument<Int>("format") ?: 0, call.argument<String>("outputPath"),
          call.argument<Boolean>("saveToGallery") ?: false, result, call.argument<Int>("quality") ?: 90,
        )
        scope.launch { task.run() }
      }
      else -> result.notImplemented()
    }
  }

  /** Copies the EXIF tags that survive a re-encode from src to dst. */
  fun copyExifAttributes(src: String, dst: String) {
    val from = ExifInterface(src)
    val to = ExifInterface(dst)
    for (tag in EXIF_TAGS) {
      from.getAttribute(tag)?.let { to.setAttribute(tag, it) }
    }
    to.saveAttributes()
  }

  private companion object {
    val EXIF_TAGS = arrayOf(
      ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE,
      ExifInterface.TAG_MODEL, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
      ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE,
      ExifInterface.TAG_GPS_ALTITUDE_REF, ExifInterface.TAG_ORIENTATION,
    )
  }
}
