/* An unchecked failure with an optional message (the wakelock's "no foreground activity"). */
package video.compress

class CompressionCancelledException @JvmOverloads constructor(message: String? = null) : RuntimeException(message)
