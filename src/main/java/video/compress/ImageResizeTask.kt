/*
 * Resizes one image file and answers a Flutter method call with the outcome. run() probes the
 * header, picks a power-of-two decode sample, scales the decoded bitmap to fit maxWidth and
 * maxHeight, and encodes it to disk. It can then copy EXIF data. Every path, including any thrown
 * exception, ends by running a reply task on Dispatchers.Main.
 */
package video.compress

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Image decode → resize → encode back to disk.
 *
 * Pipeline:
 *   1. `BitmapFactory.decodeFile` with `inJustDecodeBounds = true` reads
 *      only the file header → cheap dimension probe.
 *   2. If the bitmap is large relative to the requested target, ask
 *      `inSampleSize > 1` so Android decodes a downsampled bitmap.
 *   3. After decode, `Bitmap.createScaledBitmap` finishes the resize to
 *      the exact target dimensions if needed.
 *   4. `Bitmap.compress(format, quality, stream)` writes the chosen
 *      format (JPEG / PNG / WebP) at the requested quality.
 */
class ImageResizeTask(
    private val inputPath: String,
    private val maxWidth: Int?,
    private val maxHeight: Int?,
    private val plugin: VideoCompressPlugin,
    private val format: Int,
    private val outputFilePath: String?,
    private val saveToGallery: Boolean,
    private val result: MethodChannel.Result,
    private val quality: Int,
) {

    /**
     * Must be called from a coroutine. The decoding and file work run on the caller's dispatcher,
     * and only the replies switch to Dispatchers.Main.
     */
    suspend fun run() {
        try {
            // Probe original dimensions without decoding pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(inputPath, bounds)
            val origW = bounds.outWidth
            val origH = bounds.outHeight
            // A zero or negative size from the bounds probe means the header could not be read as
            // an image, so the task replies with an error and stops.
            if (origW <= 0 || origH <= 0) {
                withContext(Dispatchers.Main, ErrorReplyTask(result, inputPath))
                return
            }

            // Pick the largest power-of-2 inSampleSize such that the
            // resulting bitmap is still ≥ the requested target on each
            // axis.
            val targetW = maxWidth ?: origW
            val targetH = maxHeight ?: origH
            var sample = 1
            // When only one of maxWidth and maxHeight is given, the other target equals the
            // original size, so halfX / sample can never reach it and sample stays 1. The exact
            // scaling further down then does all the shrinking.
            if (origH > targetH || origW > targetW) {
                val halfH = origH / 2
                val halfW = origW / 2
                // Example: 4000x3000 with targets 1000x1000 gives halves 2000x1500. Sample 1
                // passes both tests and doubles to 2, then 1500/2 = 750 < 1000 ends the loop, so
                // decoding yields about 2000x1500, never below the target.
                while ((halfH / sample) >= targetH && (halfW / sample) >= targetW) {
                    sample *= 2
                }
            }

            // Reuses the probe's options object. Clearing inJustDecodeBounds is required, because
            // while it is set decodeFile returns no bitmap.
            val decodeOpts = bounds.apply {
                inSampleSize = sample
                inJustDecodeBounds = false
            }
            val decoded = BitmapFactory.decodeFile(inputPath, decodeOpts)
                ?: run {
                    withContext(Dispatchers.Main, BitmapNullReplyTask(result, inputPath))
                    return
                }
            var bitmap = decoded

            // Refine to the exact requested dimensions if we still
            // exceed them (preserving aspect ratio).
            val curW = bitmap.width
            val curH = bitmap.height
            // With no limits the decoded size is kept, and because sample stayed 1 that equals the
            // original size.
            val (newW, newH) = if (maxWidth == null && maxHeight == null) {
                Pair(curW, curH)
            } else {
                val widthScale = if (maxWidth != null && curW > maxWidth) {
                    maxWidth.toDouble() / curW.toDouble()
                } else 1.0
                val heightScale = if (maxHeight != null && curH > maxHeight) {
                    maxHeight.toDouble() / curH.toDouble()
                } else 1.0
                // Taking the smaller factor makes both limits hold while keeping the aspect ratio.
                // Continuing the example, 1000/2000 = 0.5 and 1000/1500 ≈ 0.67 give 0.5, so
                // 2000x1500 becomes 1000x750.
                val scale = minOf(widthScale, heightScale)
                var sw = (curW * scale).toInt()
                var sh = (curH * scale).toInt()
                // Truncation can reach 0 for very thin images, since 5000x2 capped at width 1000
                // gives height 0.4 → 0. createScaledBitmap rejects non-positive sizes, so both
                // sides are floored at 1.
                if (sw < 1) sw = 1
                if (sh < 1) sh = 1
                Pair(sw, sh)
            }
            if (newW != bitmap.width || newH != bitmap.height) {
                val scaled = Bitmap.createScaledBitmap(bitmap, newW, newH, true)
                // createScaledBitmap may return the same instance when nothing changes, so the
                // source is recycled only if a new bitmap came back. Recycling a shared instance
                // would destroy the output.
                if (scaled !== bitmap) bitmap.recycle()
                bitmap = scaled
            }

            // Encode to chosen format.
            val compressFormat: Bitmap.CompressFormat
            val extension: String
            // Quality only matters for JPEG and WebP, because PNG is lossless and ignores it.
            when (format) {
                1 -> {
                    compressFormat = Bitmap.CompressFormat.PNG
                    extension = "png"
                }
                2 -> {
                    compressFormat = Bitmap.CompressFormat.WEBP
                    extension = "webp"
                }
                else -> {  // 0 = JPEG (default) and any unknown value
                    compressFormat = Bitmap.CompressFormat.JPEG
                    extension = "jpg"
                }
            }

            val outFile = if (outputFilePath != null) {
                File(outputFilePath)
            } else {
                // Without an explicit path, a timestamped name in the app cache directory is used,
                // with the extension matching the chosen format.
                File(plugin.context.cacheDir, "vck_img_${System.currentTimeMillis()}.$extension")
            }
            // Creates missing parent folders for a caller-supplied path. The result is not
            // checked, so a failure shows up when the stream opens.
            outFile.parentFile?.mkdirs()
            FileOutputStream(outFile).use { st ->
                bitmap.compress(compressFormat, quality, st)
            }
            // The bitmap is released only after use has closed the stream.
            bitmap.recycle()

            // EXIF copy: only when requested, and only for JPEG output.
            if (saveToGallery && format == 0) {
                try {
                    plugin.copyExifAttributes(inputPath, outFile.absolutePath)
                } catch (_: Exception) {
                    // EXIF preservation is best-effort.
                }
            }

            // Reports the final scaled dimensions, which can be smaller than a limit on the axis
            // that was not the constraining one.
            withContext(Dispatchers.Main, SuccessReplyTask(result, outFile, newW, newH))
        } catch (e: Exception) {
            // Any exception from decoding, scaling, file I/O or encoding becomes an error reply
            // here instead of escaping the coroutine.
            withContext(Dispatchers.Main, ExceptionReplyTask(result, e))
        }
    }
}
