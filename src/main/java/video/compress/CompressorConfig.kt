/*
 * Holds the options for one compression job: output size, rate and codec settings, audio and
 * origin handling, output path and container flags.
 */
package video.compress

data class CompressorConfig(
    val qualityIndex: Int,
    val bitrate: Int?,
    val width: Int?,
    val height: Int?,
    val frameRate: Int?,
    val includeAudio: Boolean,
    val deleteOrigin: Boolean,
    val outputPath: String?,
    val h264Profile: Int?,
    val bitrateMode: Int?,
    val cqQuality: Int?,
    val colorStandard: Int?,
    val faststart: Boolean,
    val passthroughIfCompatible: Boolean,
)
