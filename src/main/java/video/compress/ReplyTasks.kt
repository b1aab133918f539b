/* The compression and resize replies, each run on Dispatchers.Main through withContext. */
package video.compress

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import java.io.File

class SuccessMapReplyTask(private val result: MethodChannel.Result, private val response: Map<String, Any>) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = result.success(response)
}

class CancelReplyTask(private val result: MethodChannel.Result) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) =
    result.success(mapOf("outputPath" to null, "isSuccessful" to false, "isCancelled" to true))
}

class FailureReplyTask(private val result: MethodChannel.Result, private val e: Exception) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = result.error("COMPRESS_FAILED", e.message, null)
}

class ErrorReplyTask(private val result: MethodChannel.Result, private val path: String) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = result.error("INVALID_IMAGE", "Cannot read image size: $path", null)
}

class BitmapNullReplyTask(private val result: MethodChannel.Result, private val path: String) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = result.error("DECODE_FAILED", "Cannot decode image: $path", null)
}

class ExceptionReplyTask(private val result: MethodChannel.Result, private val e: Exception) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = result.error("RESIZE_FAILED", e.message, null)
}

class SuccessReplyTask(
  private val result: MethodChannel.Result, private val file: File, private val width: Int, private val height: Int,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) =
    result.success(mapOf("path" to file.absolutePath, "width" to width, "height" to height, "fileSize" to file.length()))
}
