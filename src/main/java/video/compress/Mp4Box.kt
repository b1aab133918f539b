package video.compress

/** One top-level MP4 box: its four-character type as an int, start offset and total size. */
class Mp4Box(val type: Int, val offset: Long, val size: Long)
