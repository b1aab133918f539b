/*
 * Pairs a compression failure message with an optional underlying exception as its cause.
 */
package video.compress

class CompressorException(message: String, cause: Exception?) : Exception(message, cause)
