/*
 * Runs one video compression job and reports its outcome through a Flutter result. The
 * VideoCompressor session stays registered in plugin.sessions under taskId for the job's lifetime.
 * The finally block removes it whether the job succeeds, is cancelled or fails.
 */
package video.compress

import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class CompressTask(
    private val plugin: VideoCompressPlugin,
    private val taskId: String,
    private val inputPath: String,
    private val config: CompressorConfig,
    private val deleteOrigin: Boolean,
    private val result: MethodChannel.Result,
) {
    suspend fun run() {
        val sessions = plugin.sessions
        try {
            val context = plugin.context
            val session = VideoCompressor(context)
            sessions[taskId] = session

            // Suspends until the output is written, and progress goes to a ProgressListener keyed
            // by taskId.
            val outputPath = session.compress(
                inputPath = inputPath,
                config = config,
                listener = ProgressListener(plugin, taskId),
            )

            val outputFile = File(outputPath)
            val response = hashMapOf<String, Any>(
                "outputPath" to outputPath,
                "isSuccessful" to true,
                "isCancelled" to false,
                "fileSize" to outputFile.length(),
            )

            // The source is deleted only after a successful compression, when the constructor's
            // deleteOrigin flag (the plugin passes config.deleteOrigin) is set. The delete result is ignored.
            if (deleteOrigin) {
                File(inputPath).delete()
            }

            withContext(Dispatchers.Main, SuccessMapReplyTask(result, response))
        } catch (e: CancellationException) {
            // On the JVM, kotlinx's CancellationException is this same class, so coroutine
            // cancellation gets a cancel reply instead of a failure.
            withContext(NonCancellable + Dispatchers.Main, CancelReplyTask(result))
        } catch (e: Exception) {
            withContext(Dispatchers.Main, FailureReplyTask(result, e))
        } finally {
            sessions.remove(taskId)
        }
    }
}
