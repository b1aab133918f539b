/*
 * Collects static helpers that share mutable state held in this object. The MP4 helpers rewrite a
 * file so that its moov box comes before the media data: parseBoxes lists the top-level boxes,
 * isFastStart and makeFastStart read that list, and makeFastStart uses shiftChunkOffsets on an
 * in-memory copy of moov and transferChannelFully to stream the other boxes. The logging calls do
 * nothing until init sets logger, and loadLogConfig fills the limits that initLogDir passes to its
 * cleanup threads, so loadLogConfig should run first. The rest are shims keyed on the SDK level
 * (key events, permissions, receivers), image probes that try a list of parsers in order, a cached
 * user-agent-style string, and a builder that turns a Flutter MethodCall into a RecordConfig.
 */
package app.util

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.MediaRecorder.AudioSource
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLDisplay
import android.opengl.GLES20
import android.os.Build
import android.os.Process
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.ViewCompat

import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.u_2
import com.tencent.smtt.sdk.x_2
import com.tencent.zaohua.R

import io.flutter.plugin.common.MethodCall

import viewcompat.DispatchKeyHost
import viewcompat.KeyEventHelper
import viewcompat.UnhandledKeyTag

import video.compress.CompressorException
import video.compress.Mp4Box

import app.cache.CacheCleaner
import app.cache.FileIndexComparator
import app.cache.PrefixFilter
import app.imageload.ImageTypeParser
import app.keyset.KeysetWrapper
import app.rtsp.dispatch.ArrayPool

import com.pelronix.embedded.EmbedJob

import bufferutil.BufferRefHolder
import coreapp.NotificationHelper
import coreapp.PermissionRequestCallback
import corecontent.ReceiverCompat
import imagestream.RewindableStream
import recording.RecordConfig

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale

object CommonUtils2  {
    /**
     * Each atom constant is the box's four type bytes read as one big-endian Int, which is the
     * form parseBoxes and shiftChunkOffsets compare against.
     */
    private const val FTYP_ATOM = 1718909296 // 'ftyp'
    private const val MOOV_ATOM = 1836019574 // 'moov'
    private const val MDAT_ATOM = 1835295092 // 'mdat'
    private const val STCO_ATOM = 1937007471 // 'stco'
    private const val CO64_ATOM = 1668232756 // 'co64'
    private const val TRAK_ATOM = 1953653099 // 'trak'
    private const val MDIA_ATOM = 1835297121 // 'mdia'
    private const val MINF_ATOM = 1835626086 // 'minf'
    private const val STBL_ATOM = 1937007212 // 'stbl'
    private const val UDTA_ATOM = 1969517665 // 'udta'
    private const val META_ATOM = 1835365473 // 'meta'
    private const val EDTS_ATOM = 1701082227 // 'edts'
    private const val REF_ATOM = 1919247904 // 'ref '
    private const val IPRP_ATOM = 1768977008 // 'iprp'
    private const val DINF_ATOM = 1684631142 // 'dinf'
    /**
     * Passed to mark() before each parser runs, so every parser can be rewound with reset(); a
     * parser that reads past this many bytes may make the later reset() fail.
     */
    private const val MARK_READ_LIMIT = 5242880

    /**
     * These are the defaults for log rotation. loadLogConfig puts back these same values whenever
     * a setting is non-positive, then recomputes maxLogTotalSize as count × size × days, which
     * gives 2 × 1 × 15 = 30 with the defaults.
     */
    var maxLogNum = 2
    var maxLogSizeMb = 1
    var logKeepDays = 15
    var maxLogTotalSize = 30
    /**
     * logger stays null until init runs, and every info, warn and error call returns silently
     * while it is null.
     */
    var logger: KeysetWrapper? = null
    /**
     * handler is created by init, and sendFlushMessage posts to it only when logger is also set.
     */
    var handler: u_2? = null
    /**
     * padChecked caches the tablet decision made in buildUserAgent once a measurement succeeds,
     * and isPad holds the result, so later builds do not measure the display again.
     */
    var padChecked = false
    var isPad = false
    /**
     * Holds the result of buildUserAgent; once it is non-empty it is returned unchanged for the
     * rest of the process.
     */
    var userAgent: String? = null
    /**
     * Each reflective lookup in dispatchKeyEventCompat is tried only once. The Resolved flags stay
     * true even when the lookup failed, which leaves the Field or Method null, so later calls go
     * straight to the fallback path.
     */
    var dialogListenerResolved = false

    var dialogOnKeyListenerField: Field? = null

    var menuMethodResolved = false
    var onMenuKeyEventMethod: Method? = null


    // True when the moov atom comes before the mdat atom
    @Throws(CompressorException::class, IOException::class)
    fun isFastStart(filePath: String): Boolean {
        // A missing file is reported as false rather than thrown, while errors raised by
        // parseBoxes still propagate.
        val videoFile = File(filePath)
        if (!videoFile.exists()) return false

        val boxes = parseBoxes(videoFile)
        // Only top-level boxes are searched, and a file with no moov gives false.
        val moovBox = boxes.find { it.type == MOOV_ATOM } ?: return false
        val mdatBox = boxes.find { it.type == MDAT_ATOM }

        // For example, moov at offset 32 with mdat at 5000 gives true, while moov at 5000 with mdat
        // at 32 gives false, and so does a file with no mdat.
        return mdatBox != null && moovBox.offset < mdatBox.offset
    }

    /**
     * Walks only the top level of the file, jumping from each box header to the next by the box's
     * declared size. It returns each box's type, start offset and total size in file order.
     */
    @Throws(CompressorException::class, IOException::class)
    fun parseBoxes(videoFile: File): ArrayList<Mp4Box> {
        val boxes = ArrayList<Mp4Box>()
        val fileSize = videoFile.length()
        // Sixteen bytes are allocated, but the limit is set to 8 before each read, so only one
        // header field pair is read at a time.
        val headerBuffer = ByteBuffer.allocate(16).order(ByteOrder.BIG_ENDIAN)

        FileInputStream(videoFile).use { fileInputStream ->
            val channel = fileInputStream.channel
            var position = 0L

            // The loop ends when position reaches the file size or when a full header cannot be
            // read; trailing bytes fewer than 8 are ignored without error.
            while (position < fileSize) {
                channel.position(position)

                headerBuffer.clear()
                headerBuffer.limit(8)
                // channel.read can return fewer bytes than requested, or -1 at end of file, and
                // both count as a short header.
                val headerBytesRead = channel.read(headerBuffer)

                if (headerBytesRead < 8) {
                    break
                }

                headerBuffer.flip()
                // The 32-bit size is unsigned, so it is masked into a Long; an Int would turn
                // sizes above 2^31-1 negative.
                var atomSize = headerBuffer.int.toLong() and 0xFFFFFFFFL
                val atomType = headerBuffer.int

                // A size of 1 means a 64-bit size follows the type field, and a size of 0 means
                // the box runs to the end of the file. For example, a size-0 box at offset 1000 in
                // a 5000-byte file gets a size of 4000.
                if (atomSize == 1L) {
                    headerBuffer.clear()
                    headerBuffer.limit(8)
                    // The extended size is read from the channel's current position, which is just
                    // after the type field.
                    channel.read(headerBuffer)
                    headerBuffer.flip()
                    atomSize = headerBuffer.long
                } else if (atomSize == 0L) {
                    atomSize = fileSize - position
                }

                // A size under 8 cannot hold the box's own header and would stop the position from
                // advancing, so it is rejected. The type bytes are turned back into text only for
                // the error message.
                if (atomSize < 8L) {
                    val typeStr = String(byteArrayOf(
                        (atomType shr 24 and 0xFF).toByte(),
                        (atomType shr 16 and 0xFF).toByte(),
                        (atomType shr 8 and 0xFF).toByte(),
                        (atomType and 0xFF).toByte()
                    ))
                    throw CompressorException("Invalid box size $atomSize at offset $position (type: $typeStr)", null)
                }

                boxes.add(Mp4Box(atomType, position, atomSize))
                // A size that runs past the end of the file ends the loop at the next check, but
                // the box is still recorded with its declared size.
                position += atomSize
            }
        }

        return boxes
    }

    /**
     * Rewrites the file in the order ftyp, moov, then every other top-level box in its original
     * order. The chunk offsets inside moov are raised by the moov size so they still point at the
     * media after moov moves in front of it.
     */
    @Throws(CompressorException::class, IOException::class)
    fun makeFastStart(filePath: String) {
        val videoFile = File(filePath)
        // A missing file, a missing moov or a missing mdat is an error here, unlike in
        // isFastStart.
        if (!videoFile.exists()) {
            throw CompressorException("File does not exist: $filePath", null)
        }

        val boxes = parseBoxes(videoFile)
        val ftypBox = boxes.find { it.type == FTYP_ATOM }
        val moovBox = boxes.find { it.type == MOOV_ATOM }
        val mdatBox = boxes.find { it.type == MDAT_ATOM }

        if (moovBox == null) throw CompressorException("No moov atom found in $filePath", null)
        val moovSize = moovBox.size
        val moovOffset = moovBox.offset
        if (mdatBox == null) {
            throw CompressorException("No mdat atom found in $filePath", null)
        }

        // If moov already comes before mdat the file is left untouched, so a second call on a
        // rewritten file returns here.
        if (moovOffset < mdatBox.offset) {
            return
        }

        // moov is loaded whole into a ByteArray, so its size must fit in an Int and the box must
        // lie entirely inside the file.
        if (moovSize > Int.MAX_VALUE || moovOffset + moovSize > videoFile.length()) {
            throw CompressorException("Invalid moov atom size $moovSize at offset $moovOffset", null)
        }

        // Read moov into a single buffer
        val moovData = ByteArray(moovSize.toInt())
        FileInputStream(videoFile).use { fis ->
            fis.channel.position(moovOffset)
            // read may return fewer bytes than asked for, and any short read is treated as a
            // failure rather than retried.
            val bytesRead = fis.read(moovData)
            if (bytesRead != moovSize.toInt()) {
                throw CompressorException(
                    "Could not read entire moov atom (expected ${moovSize.toInt()}, got $bytesRead)", null
                )
            }
        }

        val moovBuffer = ByteBuffer.wrap(moovData)
        moovBuffer.order(ByteOrder.BIG_ENDIAN)
        // A freshly wrapped buffer starts at position 0, so the peek and restore below leave the
        // position unchanged.
        val startPosition = moovBuffer.position()

        // Peek at the size field to tell a 64-bit box header from a 32-bit one
        moovBuffer.position(0)
        val moovPreamble = moovBuffer.int.toLong() and 0xFFFFFFFFL
        moovBuffer.position(startPosition)
        // For example, a moov whose first four bytes hold 1 has a 16-byte header, and any other
        // value means 8. The header size is then used as the start of the scan, so it begins at
        // the first child box, with the whole moov length as the limit. The delta is moovSize
        // because, when ftyp was the first box, every other box that sat before moov now starts
        // exactly moovSize bytes later.
        val moovHeaderSize = if (moovPreamble == 1L) 16 else 8

        // Shift chunk offsets in-place by the size of the moov box
        shiftChunkOffsets(moovSize, moovHeaderSize, moovBuffer, moovSize.toInt())

        // Write faststarted file
        val tempFile = File(videoFile.parent, ".faststart_${videoFile.name}")

        // The output is built in a hidden sibling file and only afterwards moved over the
        // original, so a failure midway leaves the source as it was and removes the partial file.
        try {
            FileOutputStream(tempFile).use { output ->
                FileInputStream(videoFile).use { input ->
                    val srcChannel = input.channel
                    val destChannel = output.channel

                    // 1. Write ftyp
                    if (ftypBox != null) {
                        // transferChannelFully copies from the source channel's current position,
                        // so each copy is preceded by a seek to the box offset.
                        srcChannel.position(ftypBox.offset)
                        transferChannelFully(srcChannel, destChannel, ftypBox.size)
                    }

                    // 2. Write shifted moov (from buffer)
                    output.write(moovData)

                    // 3. Copy all other boxes (mdat, free, etc.)
                    for (box in boxes) {
                        // Boxes are copied in their original order. Any box whose type is ftyp or
                        // moov is skipped, including later duplicates of those types.
                        when (box.type) {
                            FTYP_ATOM, MOOV_ATOM -> {
                                // Already handled
                            }
                            else -> {
                                srcChannel.position(box.offset)
                                transferChannelFully(srcChannel, destChannel, box.size)
                            }
                        }
                    }
                }
            }
            // renameTo returns false instead of throwing when it cannot move the file. The
            // fallback then copies the bytes over the original and removes the temp file.
            if (!tempFile.renameTo(videoFile)) {
                tempFile.copyTo(videoFile, overwrite = true)
                tempFile.delete()
            }
        } catch (e: Exception) {
            // Any failure, including an IO error during the copy, is wrapped in a
            // CompressorException after the temp file has been deleted.
            tempFile.delete()
            throw CompressorException("Failed to write faststarted file: ${e.message}", e)
        }
    }

    /**
     * Copies exactly size bytes starting at src's current position, looping because transferTo may
     * move fewer bytes than asked. The positional form of transferTo does not move src, so the
     * final position is set explicitly; afterwards src sits just past the copied range, and dst
     * has advanced by size.
     */
    @Throws(CompressorException::class, IOException::class)
    fun transferChannelFully(src: FileChannel, dst: FileChannel, size: Long) {
        var remaining = size
        var position = src.position()
        while (remaining > 0) {
            val transferred = src.transferTo(position, remaining, dst)
            // A zero return, for example when src runs out of bytes before size is reached, would
            // otherwise make the loop spin forever.
            if (transferred <= 0) {
                throw CompressorException("Transfer stalled at position $position (remaining: $remaining)", null)
            }
            position += transferred
            remaining -= transferred
        }
        src.position(position)
    }

    /**
     * Walks the boxes between pos and limit in buffer and adds delta, in place, to every entry of
     * each stco and co64 table. It descends into the listed container types using the child's end
     * as the new limit, and skips boxes of any other type whole.
     */
    @Throws(CompressorException::class)
    fun shiftChunkOffsets(delta: Long, pos: Int, buffer: ByteBuffer, limit: Int) {
        var position = pos
        // A full 8-byte header must fit before the limit; fewer trailing bytes end the scan
        // quietly.
        while (position + 8 <= limit) {
            buffer.position(position)
            var size = buffer.int.toLong() and 0xFFFFFFFFL
            val type = buffer.int
            var headerSize = 8

            // A 64-bit size is read only if its 8 bytes fit before the limit. Otherwise size stays
            // 1, and the size check below ends this level.
            if (size == 1L && position + 16 <= limit) {
                size = buffer.long
                headerSize = 16
            } else if (size == 0L) {
                size = (limit - position).toLong()
            }

            // A size under 8 ends this level instead of throwing, so malformed data stops the scan
            // early rather than aborting the rewrite.
            if (size < 8) break

            val end = position + size
            // A child that claims to run past its parent is clipped to the parent's end, so reads
            // stay within the parent's range.
            val boxEnd = if (end <= limit) end.toInt() else limit
            val headerEnd = position + headerSize

            // For example, for an stco at 100 with an 8-byte header, headerEnd is 108, version and
            // flags take 108 to 111, the count is at 112 and the entries start at 116.
            when (type) {
                STCO_ATOM -> {
                    // stco: 32-bit chunk offsets, after version/flags
                    if (headerEnd + 8 > boxEnd) {
                        throw CompressorException("Truncated stco atom at offset $position", null)
                    }
                    buffer.position(headerEnd + 4)
                    val count = buffer.int.toLong() and 0xFFFFFFFFL
                    // The count must fit in the bytes left after those 8; for example, a count of
                    // 3 needs 12 bytes of entries. Without this check a corrupt count would read
                    // into the next box.
                    if (count > (boxEnd - headerEnd - 8) / 4L) {
                        throw CompressorException("Invalid stco entry count $count at offset $position", null)
                    }
                    for (i in 0L until count) {
                        val offsetPos = buffer.position()
                        val currentVal = buffer.int.toLong() and 0xFFFFFFFFL
                        val updated = currentVal + delta
                        // stco entries are unsigned 32-bit values, so a shifted offset that needs
                        // more bits cannot be stored and the rewrite fails instead of wrapping.
                        // For example, 0xFFFFFF00 plus a delta of 0x200 exceeds the range.
                        if (updated > 0xFFFFFFFFL) {
                            throw CompressorException(
                                "stco offset overflow: $updated exceeds 32-bit range. " +
                                "File may be too large for faststart with stco (needs co64).",
                                null
                            )
                        }
                        // Each entry is read, then the position is stepped back so it can be
                        // overwritten in place; putInt leaves the position at the next entry.
                        buffer.position(offsetPos)
                        buffer.putInt(updated.toInt())
                    }
                }
                CO64_ATOM -> {
                    // co64: 64-bit chunk offsets, after version/flags
                    if (headerEnd + 8 > boxEnd) {
                        throw CompressorException("Truncated co64 atom at offset $position", null)
                    }
                    buffer.position(headerEnd + 4)
                    val count = buffer.int.toLong() and 0xFFFFFFFFL
                    // This is the same layout check as for stco, but with 8-byte entries.
                    if (count > (boxEnd - headerEnd - 8) / 8L) {
                        throw CompressorException("Invalid co64 entry count $count at offset $position", null)
                    }
                    for (i in 0L until count) {
                        val offsetPos = buffer.position()
                        val currentVal = buffer.long
                        buffer.position(offsetPos)
                        buffer.putLong(currentVal + delta)
                    }
                }
                // Only these container types are entered. Recursion starts after the child's own
                // header and stops at its clipped end.
                MOOV_ATOM, TRAK_ATOM, MDIA_ATOM, MINF_ATOM, STBL_ATOM,
                UDTA_ATOM, META_ATOM, EDTS_ATOM, REF_ATOM, IPRP_ATOM, DINF_ATOM -> {
                    // Recurse into container atoms
                    shiftChunkOffsets(delta, headerEnd, buffer, boxEnd)
                }
            }

            // boxEnd is always past the current position, because size is at least 8 and the limit
            // is at least position + 8, so the loop always advances.
            position = boxEnd
        }
    }

    /**
     * The isolate flag is ignored, and the call is forwarded to the two-argument form unchanged.
     */
    @Suppress("UNUSED_PARAMETER")
    fun info(tag: String, message: String, isolate: Boolean) {
        info(tag, message)
    }

    @JvmStatic
    fun info(tag: String, message: String) {
        infoWithTag(tag, "", message)
    }

    /**
     * Builds one line from the level marker, tag, a fixed separator, tag2 and message. For
     * example, infoWithTag("Net", "", "up") appends "(I)-Net-TBS: up".
     */
    fun infoWithTag(tag: String, tag2: String, message: String) {
        val s = logger ?: return
        s.appendLog("(I)-" + tag + "-TBS:" + tag2 + " " + message)
    }

    @JvmStatic
    fun warn(tag: String, message: String) {
        warnWithTag(tag, "", message)
    }

    /**
     * Same format as infoWithTag, with the (W) marker.
     */
    fun warnWithTag(tag: String, tag2: String, message: String) {
        val s = logger ?: return
        s.appendLog("(W)-" + tag + "-TBS:" + tag2 + " " + message)
    }

    fun error(tag: String, message: String) {
        errorWithTag(tag, "", message)
    }

    /**
     * Same format as infoWithTag, with the (E) marker.
     */
    fun errorWithTag(tag: String, tag2: String, message: String) {
        val s = logger ?: return
        s.appendLog("(E)-" + tag + "-TBS:" + tag2 + " " + message)
    }

    /**
     * The stack trace text is logged at info level under a fixed tag, and Log.getStackTraceString
     * returns an empty string for null.
     */
    fun logThrowable( th: Throwable?) {
        info("handle_throwable", Log.getStackTraceString(th))
    }

    /**
     * Returns three strings in a fixed order: toString, the simple class name, then the cause
     * together with the full stack trace.
     */
    fun throwableInfoList( th: Throwable): java.util.ArrayList<String> {
        return ArrayList<String>(3).apply {
            add(th.toString())
            add(th.javaClass.simpleName)
            add("Cause: ${th.cause}, Stacktrace: ${Log.getStackTraceString(th)}")
        }
    }

     /**
      * Synchronized on the object together with init, so a flush never sees logger set while
      * handler is still being assigned. Message code 500 is sent only when logger exists, and
      * nothing happens if there is no handler yet.
      */
     @Synchronized
    fun sendFlushMessage() {
        if (logger != null) {
            handler?.obtainMessage(500)?.sendToTarget()
        }
    }

    /**
     * Each of logger and handler is created only while it is still null, so repeated calls keep
     * the first instances.
     */
    @Synchronized
    fun init(context: Context?) {
        if (logger == null) {
            logger = KeysetWrapper(24, false).apply {
                data = null
                extra = StringBuffer()
                // A null context makes the !! throw, and the catch absorbs it, leaving data null
                // while logger is still installed.
                try {
                    data = context!!.applicationContext
                    SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS", Locale.US)
                } catch (e: Exception) {
                    SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS")
                }
            }
        }
        if (handler == null) {
            handler =
                u_2(x_2.e().looper, 1, false)
        }
    }

    /**
     * Below SDK 28, reads the listener list of DisplayManager's global instance by reflection and
     * unwraps each entry's mListener field; from 28 on it returns an empty list without any
     * reflection. A reflection failure gives an empty list with a warning. mListener is looked up
     * once, from the first entry's class, and reused for all the others.
     */
    @Suppress("UNCHECKED_CAST")
    fun extractDisplayListeners(displayManager: DisplayManager): ArrayList<DisplayManager.DisplayListener> {
        if (Build.VERSION.SDK_INT >= 28) {
            return ArrayList()
        }
        return try {
            val mGlobalField = DisplayManager::class.java.getDeclaredField("mGlobal")
            mGlobalField.isAccessible = true
            val mGlobal = mGlobalField[displayManager]

            val mDisplayListenersField = mGlobal?.javaClass?.getDeclaredField("mDisplayListeners")
            mDisplayListenersField?.isAccessible = true
            val listeners = mDisplayListenersField?.get(mGlobal) as ArrayList<Any>

            val result = ArrayList<DisplayManager.DisplayListener>()
            var mListenerField: Field? = null
            for (listener in listeners) {
                if (mListenerField == null) {
                    mListenerField = listener.javaClass.getField("mListener")
                    mListenerField.isAccessible = true
                }
                val displayListener = mListenerField?.get(listener) as DisplayManager.DisplayListener
                result.add(displayListener)
            }
            result
        } catch (e: ReflectiveOperationException) {
            Log.w("DisplayListenerProxy", "Could not extract WebView's display listeners. $e")
            ArrayList()
        }
    }

    /**
     * The setting is stored as a string and accepted only if it parses to a positive number. For
     * example, "3" gives 3, while "0", "-2", "abc", an empty value or a missing key all give
     * default.
     */
    fun readIntPref(sp: SharedPreferences, key: String, default: Int): Int {
        val value = sp.getString(key, null)
        if (!TextUtils.isEmpty(value)) {
            try {
                Log.e("centauriComm<Log>", "Read log conf[$key]: $value")
                val num = Integer.parseInt(value)
                if (num > 0) {
                    return num
                }
            } catch (th: Throwable) {
                Log.e("centauriComm<Log>", "Read log conf[$key] error: ${th.message}")
            }
        }
        return default
    }

    /**
     * Below SDK 28, keeps the last KeyEvent seen by the view in a tag so the same event object is
     * handled only once, then looks up the view recorded for the event's key code and, while it is
     * attached, offers the event to that view's unhandled-key listeners. It returns true
     * when such a view exists for a new event, and false for a repeated event, when nothing is
     * recorded, and on SDK 28 and above.
     */
    fun handleUnhandledKeyEvent( view: View, event: KeyEvent): Boolean {
        val viewTags = KeyEventHelper.viewTags
        if (Build.VERSION.SDK_INT < 28) {
            val sharedList = UnhandledKeyTag.sharedList
            // The tag is created on first use, with all its fields empty.
            var lastEventTag = view.getTag(R.id.tag_unhandled_key_event_manager) as UnhandledKeyTag?
            var viewWeak: WeakReference<View>? = null
            if (lastEventTag == null) {
                lastEventTag = UnhandledKeyTag()
                lastEventTag.listeners = null
                lastEventTag.viewByKeyCode = null
                lastEventTag.lastEvent = null
                view.setTag(R.id.tag_unhandled_key_event_manager, lastEventTag)
            }
            val lastEvent = lastEventTag.lastEvent
            // The comparison is by identity through a weak reference, so the same KeyEvent object
            // arriving again falls through to false.
            if (lastEvent == null || lastEvent.get() !== event) {
                lastEventTag.lastEvent = WeakReference<KeyEvent>(event)
                if (lastEventTag.viewByKeyCode == null) {
                    lastEventTag.viewByKeyCode = SparseArray<WeakReference<View>>()
                }
                val viewByKeyCode = lastEventTag.viewByKeyCode!!
                // On key up the mapping is read and then removed; for other actions it is only
                // read, so the entry stays until the matching up event.
                if (event.action == KeyEvent.ACTION_UP) {
                    val internalIndex = viewByKeyCode.indexOfKey(event.keyCode)
                    if (internalIndex >= 0) {
                        viewWeak = viewByKeyCode.valueAt(internalIndex)
                        viewByKeyCode.removeAt(internalIndex)
                    }
                }
                if (viewWeak == null) {
                    viewWeak = viewByKeyCode.get(event.keyCode)
                }
                if (viewWeak != null) {
                    val focusedView = viewWeak.get()
                    if (focusedView != null && focusedView.isAttachedToWindow) {
                        val listeners = focusedView.getTag(R.id.tag_unhandled_key_listeners) as java.util.ArrayList<Any>?
                        if (listeners != null) {
                            // The latest listener is offered the event first, and the first one
                            // that handles it ends the round.
                            for (i in listeners.size - 1 downTo 0) {
                                if ((listeners[i] as ViewCompat.OnUnhandledKeyEventListenerCompat)
                                        .onUnhandledKeyEvent(focusedView, event)) break
                            }
                        }
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Nothing is dispatched without a host. From SDK 28 the host's own superDispatchKeyEvent is
     * used directly. Below 28 the path depends on the window callback type: an Activity or Dialog
     * gets its own listener or menu handling first, then the window's dispatch, then the
     * unhandled-key helper, then KeyEvent.dispatch back to the Activity or Dialog.
     */
    @Suppress("unused")
    fun dispatchKeyEventCompat(
        keyEventHost: DispatchKeyHost?,
        eventView: View?,
        window: Window.Callback?,
        event: KeyEvent
    ): Boolean {
        if (keyEventHost == null) {
            return false
        }
        return if (Build.VERSION.SDK_INT < 28) {
            when (window) {
                is Activity -> {
                    val activity = window
                    activity.onUserInteraction()
                    val win = activity.window
                    if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
                        val actionBar = activity.actionBar
                        if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                            // The onMenuKeyEvent lookup is attempted only for the menu key, and
                            // only on a window with an action bar.
                            if (!menuMethodResolved) {
                                try {
                                    onMenuKeyEventMethod =
                                        actionBar.javaClass.getMethod("onMenuKeyEvent", KeyEvent::class.java)
                                } catch (e: NoSuchMethodException) {
                                    // no such method, fallback to default behavior
                                }
                                menuMethodResolved = true
                            }
                            var handled = false
                            val menuMethod = onMenuKeyEventMethod
                            if (menuMethod != null) {
                                try {
                                    // A null result from the invoked method counts as not handled.
                                    handled = menuMethod.invoke(actionBar, event) as Boolean? ?: false
                                } catch (e: ReflectiveOperationException) {
                                    // fall through to default behavior if reflection fails
                                }
                            }
                            if (handled) {
                                return true
                            }
                        }
                    }
                    // The order matters: the window's views get the event first, then the
                    // unhandled-key helper on the decor view, and only then the Activity's own key
                    // callbacks through KeyEvent.dispatch.
                    if (win.superDispatchKeyEvent(event)) {
                        true
                    } else {
                        KeyEventHelper.dispatchUnhandled(win.decorView, event) ||
                            event.dispatch(activity, win.decorView?.keyDispatcherState, activity)
                    }
                }
                is Dialog -> {
                    val dialog = window
                    if (!dialogListenerResolved) {
                        try {
                            dialogOnKeyListenerField = Dialog::class.java.getDeclaredField("mOnKeyListener")
                            dialogOnKeyListenerField?.isAccessible = true
                        } catch (e: NoSuchFieldException) {
                            // no such field, fallback to default behavior
                        }
                        dialogListenerResolved = true
                    }
                    val listener = dialogOnKeyListenerField?.let { field ->
                        try {
                            field.get(dialog) as DialogInterface.OnKeyListener?
                        } catch (e: IllegalAccessException) {
                            null
                        }
                    }
                    // A key listener set on the dialog gets the first chance to handle the event,
                    // and only an explicit true stops further dispatch.
                    if (listener?.onKey(dialog, event.keyCode, event) == true) {
                        true
                    } else {
                        // A Dialog whose window is null makes the !! throw here.
                        val dialogWindow = dialog.window!!
                        if (dialogWindow.superDispatchKeyEvent(event)) {
                            true
                        } else {
                            val decorView = dialogWindow.decorView
                            KeyEventHelper.dispatchUnhandled(decorView, event) ||
                                event.dispatch(dialog, decorView?.keyDispatcherState, dialog)
                        }
                    }
                }
                else -> {
                    // Neither Activity nor Dialog.
                    if (eventView != null && KeyEventHelper.dispatchUnhandled(eventView, event)) {
                        return true
                    }
                    keyEventHost.superDispatchKeyEvent(event)
                }
            }
        } else {
            keyEventHost.superDispatchKeyEvent(event)
        }
    }

    /**
     * Uses FileInputStream.available() as the length and returns 0 on any error. A missing file is
     * created empty as a side effect and counted as 0.
     */
    @JvmStatic
    fun fileLength(file: File): Long {
        var length: Long = 0
        try {
            if (file.exists()) {
                val fis = FileInputStream(file)
                length = fis.available().toLong()
                fis.close()
            } else {
                file.createNewFile()
            }
        } catch (t: Throwable) {
        }
        return length
    }

    /**
     * Sums fileLength recursively over the tree. A path that cannot be listed, including one that
     * is not a directory, gives 0.
     */
    @JvmStatic
    fun dirSize(dir: File): Long {
        var size: Long = 0
        val files = dir.listFiles() ?: return 0
        for (i in files.indices) {
            size += if (files[i].isDirectory) {
                dirSize(files[i])
            } else {
                fileLength(files[i])
            }
        }
        return size
    }

    /**
     * Returns the directory's entries accepted by PrefixFilter with the given suffix argument,
     * sorted with FileIndexComparator. A path that is not a directory, or that cannot be listed,
     * gives an empty list.
     */
    @JvmStatic
    fun listFilesWithSuffix( path: String, suffix: String): ArrayList<File> {
        val file = File(path)
        if (file.isDirectory) {
            val children = file.listFiles(PrefixFilter(suffix, 0))
            if (children == null) {
                return ArrayList()
            }
            Arrays.sort(children, FileIndexComparator(0))
            return ArrayList(listOf(*children))
        }
        return ArrayList()
    }

    /**
     * Creates a 64×64 pbuffer and an ES 2 context so that glGetIntegerv has a current context to
     * query, then unbinds them and tears everything down. It returns 0 when no matching config
     * exists.
     */
    fun getMaxTextureSize(): Int {
        val eglDisplay: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1)

        val attribList = intArrayOf(
            EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
            EGL14.EGL_LEVEL, 0,
            EGL14.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
        )

        val config = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        EGL14.eglChooseConfig(eglDisplay, attribList, 0, config, 0, config.size, numConfigs, 0)

        if (numConfigs[0] == 0) return 0

        val pbAttribs = intArrayOf(
            EGL14.EGL_WIDTH, 64,
            EGL14.EGL_HEIGHT, 64,
            EGL14.EGL_NONE
        )
        val surface = EGL14.eglCreatePbufferSurface(eglDisplay, config[0], pbAttribs, 0)

        val ctxAttribs = intArrayOf(
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL14.EGL_NONE
        )
        val context = EGL14.eglCreateContext(eglDisplay, config[0], EGL14.EGL_NO_CONTEXT, ctxAttribs, 0)

        // GL queries read state from the context that is current on the calling thread, so this
        // must happen before the query.
        EGL14.eglMakeCurrent(eglDisplay, surface, surface, context)

        val maxSize = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0)

        // Unbinding before destruction lets the surface and context actually be released, and the
        // calling thread is left with no current context.
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroySurface(eglDisplay, surface)
        EGL14.eglDestroyContext(eglDisplay, context)
        EGL14.eglTerminate(eglDisplay)

        return maxSize[0]
    }

    /**
     * Rejects null or empty entries. Below SDK 33 it counts the POST_NOTIFICATIONS entries, and a
     * request made up only of those returns without asking. Otherwise, an Activity that implements
     * PermissionRequestCallback validates the request code first, and then requestPermissions is
     * called.
     */
    @JvmStatic
    fun requestPermissionsCompat(activity: Activity, permissions: Array<String>, requestCode: Int) {
        var ignoredResultCount = 0
        var toRequest = permissions
        val ignoredResultIdx = HashSet<Int>()
        for (i in permissions.indices) {
            if (TextUtils.isEmpty(permissions[i])) {
                throw IllegalArgumentException(
                    ("Permission request for permissions " + Arrays.toString(permissions)
                            + " must not contain null or empty values")
                )
            }
            if (Build.VERSION.SDK_INT < 33) {
                if (TextUtils.equals(permissions[i], Manifest.permission.POST_NOTIFICATIONS)) {
                    ignoredResultIdx.add(i)
                    ignoredResultCount++
                }
            }
        }
        if (ignoredResultCount > 0) {
            if (ignoredResultCount == permissions.size) {
                return
            }
            var index = 0
            val filteredPermissions = arrayOfNulls<String>(permissions.size - ignoredResultCount)
            for (i in permissions.indices) {
                if (!ignoredResultIdx.contains(i)) {
                    filteredPermissions[index] = permissions[i]
                    index++
                }
            }
            @Suppress("UNCHECKED_CAST")
            toRequest = filteredPermissions as Array<String>
        }
        if (activity is PermissionRequestCallback) {
            (activity as PermissionRequestCallback).validateRequestPermissionsRequestCode(requestCode)
        }
        activity.requestPermissions(toRequest, requestCode)
    }

    /**
     * Below SDK 33, POST_NOTIFICATIONS is answered from whether notifications are enabled, since
     * that runtime permission only exists from 33 on. Every other permission is checked with
     * Context.checkPermission for this process's pid and uid.
     */
    fun checkPermissionCompat(context: Context, permission: String?): Int {
        if (permission == null) {
            throw NullPointerException("permission must be non-null")
        }
        if (Build.VERSION.SDK_INT < 33) {
            if (TextUtils.equals(permission, Manifest.permission.POST_NOTIFICATIONS)) {
                return if (NotificationHelper(context).notificationManager.areNotificationsEnabled()) {
                    PackageManager.PERMISSION_GRANTED
                } else {
                    PackageManager.PERMISSION_DENIED
                }
            }
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
    }

    /**
     * Below 33, POST_NOTIFICATIONS never needs a rationale. On SDK 31 exactly, the PackageManager
     * method is tried by reflection, with the Activity method as the fallback if reflection fails;
     * every other level uses the Activity method.
     */
    @Suppress("unused")
    fun shouldShowRequestRationale(activity: Activity, permission: String): Boolean {
        if (Build.VERSION.SDK_INT < 33) {
            if (TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission)) {
                return false
            }
        }
        if (Build.VERSION.SDK_INT >= 32) {
            return activity.shouldShowRequestPermissionRationale(permission)
        }
        return if (Build.VERSION.SDK_INT == 31) {
            try {
                (PackageManager::class.java
                    .getMethod("shouldShowRequestPermissionRationale", String::class.java))
                    .invoke( activity.application.packageManager, permission) as Boolean
            } catch (e: ReflectiveOperationException) {
                activity.shouldShowRequestPermissionRationale(permission)
            }
        } else {
            activity.shouldShowRequestPermissionRationale(permission)
        }
    }

    /**
     * Picks the ReceiverCompat entry by SDK level, 33 and up first, then 26 and up; older levels
     * use the four-argument registerReceiver with no scheduler handler. It returns whatever sticky
     * intent the chosen call returns.
     */
    fun registerReceiverCompat(
        context: Context, receiver: BroadcastReceiver, filter: IntentFilter, permission: String
    ): Intent? {
        if (Build.VERSION.SDK_INT >= 33) {
            return ReceiverCompat.registerApi33(context, receiver, filter, permission)
        }
        if (Build.VERSION.SDK_INT >= 26) {
            return ReceiverCompat.registerApi26(context, receiver, filter, permission)
        }
        return context.registerReceiver(receiver, filter, permission, null)
    }

    /**
     * Tries each parser in list order against the same stream and returns the first result that is
     * not UNKNOWN; a null stream or no match gives UNKNOWN. Streams without mark support are
     * wrapped in a RewindableStream backed by the pool, so every parser can start from the same
     * point.
     */
    fun getImageType( parsers: List<ImageTypeParser>, inputStream: InputStream?, byteArrayPool: ArrayPool): ImageType {
        val type = ImageType.UNKNOWN
        if (inputStream == null) {
            return type
        }
        val markReader = if (!inputStream.markSupported()) {
            RewindableStream(inputStream, byteArrayPool)
        } else {
            inputStream
        }
        markReader.mark(MARK_READ_LIMIT)
        val parserCount = parsers.size
        var index = 0
        while (true) {
            if (index >= parserCount) {
                return type
            }
            val parser = parsers[index]
            val statedType = try {
                parser.getTypeFromStream(markReader)
            } finally {
                markReader.reset()
            }
            index++
            if (statedType !== ImageType.UNKNOWN) {
                return statedType
            }
        }
    }

    /**
     * The same first-not-UNKNOWN search over a ByteBuffer. The position is reset to 0 after each
     * parser, so every later parser reads the buffer from the start, and a null buffer gives
     * UNKNOWN.
     */
    fun getImageTypeFromBuffer(parsers: List<ImageTypeParser>, byteBuffer: ByteBuffer?): ImageType {
        val type: ImageType = ImageType.UNKNOWN
        if (byteBuffer == null) {
            return type
        }
        for (parser in parsers) {
            val statedType = try {
                parser.getTypeFromBuffer(byteBuffer)
            } finally {
                BufferRefHolder.bufferRef
                byteBuffer.position(0)
            }
            if (statedType !== ImageType.UNKNOWN) {
                return statedType
            }
        }
        return type
    }

    /**
     * Mirrors getImageType but for orientation, with -1 as the "not found" result for a null
     * stream, an empty parser list, or all parsers returning -1. For example, parsers returning -1
     * and then 3 give 3.
     */
    fun getOrientation(parsers: List<ImageTypeParser>, inputStream: InputStream?, byteArrayPool: ArrayPool): Int {
        val orientation = -1
        if (inputStream == null) {
            return -1
        }
        val markReader = if (!inputStream.markSupported()) {
            RewindableStream(inputStream, byteArrayPool)
        } else {
            inputStream
        }
        markReader.mark(MARK_READ_LIMIT)
        val parserCount = parsers.size
        var index = 0
        while (true) {
            if (index >= parserCount) {
                return orientation
            }
            val parser = parsers[index]
            val statedOrientation = try {
                parser.getOrientationFromStream(markReader, byteArrayPool)
            } finally {
                markReader.reset()
            }

            index++
            if (statedOrientation != -1) {
                return statedOrientation
            }
        }
    }


    /**
     * Returns an empty string for a null or empty domain. Otherwise the domain is joined into a
     * fixed query URL as it is, without encoding.
     */
    @JvmStatic
    fun buildQueryUrl( domain: String?): String {
        val isTxtDomain = !TextUtils.isEmpty(domain) && !TextUtils.isEmpty("1")
        if (!isTxtDomain) {
            return ""
        }
        return "http://" + httpdns.config.HttpDnsConfig.server + "/d?dn=" + domain + "&clientip=1&ttl=1&id=1"
    }


    /**
     * Builds an ampersand-joined key=value string from fixed fields, the host package name and
     * version, the SDK version reported by WebView, the screen width and height, a phone or tablet
     * guess, and the OS release. The result is cached in userAgent, so every later call returns it
     * unchanged, whatever context it is given.
     */
    fun buildUserAgent( context: Context): String? {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent
        }

        val tbsVersion = WebView.getTbsSDKVersion(context).toString()
        val builder = StringBuilder()
        val resolutionBuilder = StringBuilder()
        val widthDisplay = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val widthPart = resolutionBuilder.append(widthDisplay?.width ?: -1).append("*")
        val heightDisplay = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        // For example, a 1080×2340 display gives "1080*2340", and a null display gives -1 for that
        // side.
        val resolution = widthPart.append(heightDisplay?.height ?: -1).toString()
        var appIdentifier: String? = ""
        var packageVersion: String? = ""

        // If the package cannot be found, the identifier and version stay empty strings and the
        // build carries on.
        try {
            val info = context.applicationContext.applicationInfo
            val pi = context.packageManager.getPackageInfo(info.packageName, 0)
            val propertyValue = ""
            appIdentifier = info.packageName
            packageVersion = if (TextUtils.isEmpty(propertyValue)) pi.versionName else propertyValue
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // The product code comes from a fixed table of package names, and any other host gets TRD.
        val PR = if ("com.tencent.mm" == appIdentifier) "WX"
        else if ("com.tencent.mobileqq" == appIdentifier) "QQ"
        else if ("com.qzone" == appIdentifier) "QZ"
        else if ("com.tencent.mtt" == appIdentifier) "QB"
        else "TRD"

        // The tablet test scales the shorter side in pixels by 160 and divides by densityDpi to
        // get dp, and 700 or more means PAD. For example, a 1600 px short side at 320 dpi gives
        // 800, so PAD, and 1080 px at 480 dpi gives 360, so PHONE. Any exception, including a
        // densityDpi of 0, gives PHONE without caching the result.
        val DE = if ("QB" == PR) "PHONE" else if (padChecked) {
            if (isPad) {
                "PAD"
            } else {
                "PHONE"
            }
        } else {
            try {
                val padWidthDisplay = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                val width: Int = padWidthDisplay?.width ?: -1
                val padHeightDisplay = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                val height: Int = padHeightDisplay?.height ?: -1
                val widthDp = Math.min(width, height) * 160
                val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val outMetrics = DisplayMetrics()
                val display = wm.defaultDisplay
                var densityDpi = 160
                if (display != null){
                    display.getMetrics(outMetrics)
                    densityDpi = outMetrics.densityDpi
                }

                isPad = widthDp / densityDpi >= 700
                padChecked = true
                if (isPad) "PAD" else "PHONE"
            } catch (e: Throwable) {
                "PHONE"
            }
        }

        // The same "0" fills both COVC and CHID.
        val str: String = "0"

        // The parameter order is fixed. QV comes first with no leading ampersand, and every
        // appendParam call adds one.
        builder.append("QV=3")
        appendParam(builder, "PL", "ADR")
        appendParam(builder, "PR", PR)
        appendParam(builder, "PP", appIdentifier)
        appendParam(builder, "PPVN", packageVersion)
        if (!TextUtils.isEmpty(tbsVersion)) {
            appendParam(builder, "TBSVC", tbsVersion)
        }

        appendParam(builder, "CO", "SYS")
        if (!TextUtils.isEmpty(str)) {
            appendParam(builder, "COVC", str)
        }

        appendParam(builder, "PB", "GE")
        appendParam(builder, "VE", "GA")
        appendParam(builder, "DE", DE)
        appendParam(builder, "CHID", str)

        appendParam(builder, "LCID", "9422")
        appendParam(builder, "MO", "unknown")
        appendParam(builder, "RL", resolution)
        // The UTF-8 bytes of the release string are read back as ISO-8859-1, so each non-ASCII
        // character becomes several Latin-1 characters; if that fails, the original string is
        // kept.
        var osVersion = Build.VERSION.RELEASE
        try {
            osVersion = String(osVersion.toByteArray(charset("UTF-8")), charset("ISO8859-1"))
        } catch (ignored: Exception) {
        }
        if (!TextUtils.isEmpty(osVersion)) {
            appendParam(builder, "OS", osVersion)
        }
        appendParam(builder, "API", "" + Build.VERSION.SDK_INT)
        userAgent = builder.toString()
        return userAgent
    }

    /**
     * A null value is written as the text "null", because StringBuilder.append does that for a
     * null String.
     */
    fun appendParam( builder: StringBuilder, key: String, value: String?) {
        builder.append("&").append(key).append("=").append(value)
    }


    // True when the byte is not a UTF-8 continuation byte
    fun isUtf8CharStart(b: Byte): Boolean = b > -65.toByte()

    /**
     * For a directory that exists, starts CacheCleaner and EmbedJob on background threads and
     * returns true at once without waiting for them. For a missing directory it only creates it
     * and returns the mkdirs result, so no cleanup runs on that call. Any throwable gives false.
     */
    fun initLogDir( dir: String): Boolean {
        return try {
            val dirFile = File(dir)
            if (dirFile.exists()) {
                Thread(CacheCleaner(logKeepDays, maxLogTotalSize.toLong(), maxLogSizeMb.toLong(), dir)).start()
                Thread(EmbedJob(maxLogNum, dir)).start()
                true
            } else {
                val mkFlag = dirFile.mkdirs()
                Log.i("centauriComm<Log>", "create log dir result: $mkFlag")
                mkFlag
            }
        } catch (e: Throwable) {
            Log.e("centauriComm<Log>", "init log dir error: $e")
            false
        }
    }

    /**
     * Formats the current time as yyyyMMdd, using the default time zone and locale.
     */
    @JvmStatic
    fun currentDateString(): String {

        val thisDay = Date(System.currentTimeMillis())
        val pattern = SimpleDateFormat("yyyyMMdd")
        return pattern.format(thisDay)
    }

    /**
     * Builds a RecordConfig from a Flutter call. Android-only options come from the nested
     * androidConfig map and the rest from top-level arguments, each with a default when absent.
     * Unknown strings, and version-gated ones on older SDKs, fall back to DEFAULT for the audio
     * source and MODE_NORMAL for the audio mode.
     */
    @Suppress("UNCHECKED_CAST")
    fun parseRecordArgs(call: MethodCall, context: Context): RecordConfig {
        val androidConfig = call.argument<Map<String, Any>>("androidConfig")

        val audioSourceStr = androidConfig?.get("audioSource")
        val audioSource = if (audioSourceStr == "defaultSource") {
            AudioSource.DEFAULT
        } else if (audioSourceStr == "mic") {
            AudioSource.MIC
        } else if (audioSourceStr == "voiceUplink") {
            AudioSource.VOICE_UPLINK
        } else if (audioSourceStr == "voiceDownlink") {
            AudioSource.VOICE_DOWNLINK
        } else if (audioSourceStr == "voiceCall") {
            AudioSource.VOICE_CALL
        } else if (audioSourceStr == "camcorder") {
            AudioSource.CAMCORDER
        } else if (audioSourceStr == "voiceRecognition") {
            AudioSource.VOICE_RECOGNITION
        } else if (audioSourceStr == "voiceCommunication") {
            AudioSource.VOICE_COMMUNICATION
        } else if (audioSourceStr == "remoteSubMix") {
            AudioSource.REMOTE_SUBMIX
        } else if (audioSourceStr == "unprocessed") {
            AudioSource.UNPROCESSED
        } else if (audioSourceStr == "voicePerformance" &&
            Build.VERSION.SDK_INT >= 29
        ) {
            AudioSource.VOICE_PERFORMANCE
        } else {
            AudioSource.DEFAULT
        }

        val audioManagerModeStr = androidConfig?.get("audioManagerMode")
        val audioManagerMode = if (audioManagerModeStr == "modeNormal") {
            AudioManager.MODE_NORMAL
        } else if (audioManagerModeStr == "modeRingtone") {
            AudioManager.MODE_RINGTONE
        } else if (audioManagerModeStr == "modeInCall") {
            AudioManager.MODE_IN_CALL
        } else if (audioManagerModeStr == "modeInCommunication") {
            AudioManager.MODE_IN_COMMUNICATION
        } else if (audioManagerModeStr == "modeCallScreening" &&
            Build.VERSION.SDK_INT >= 30
        ) {
            AudioManager.MODE_CALL_SCREENING
        } else if (audioManagerModeStr == "modeCallRedirect" &&
            Build.VERSION.SDK_INT >= 33
        ) {
            AudioManager.MODE_CALL_REDIRECT
        } else if (audioManagerModeStr == "modeCommunicationRedirect" &&
            Build.VERSION.SDK_INT >= 33
        ) {
            AudioManager.MODE_COMMUNICATION_REDIRECT
        } else {
            AudioManager.MODE_NORMAL
        }

        // When a service map is present it must have a String title, since a missing or non-string
        // title makes the cast throw; content may be null.
        val serviceMap = androidConfig?.get("service") as Map<String, Any?>?

        val service = serviceMap?.let {
           KeysetWrapper(it["title"] as String, it["content"] as String?)
        }


        val path = call.argument<String>("path")

        val encoderStr = call.argument<String>("encoder") ?: "aacLc"
        // Numbers from the channel may arrive as Int or Long, so they are read as Number and
        // narrowed. The defaults are 128000 for bitRate, 44100 for sampleRate and 2 for
        // numChannels.
        val bitRate = call.argument<Number>("bitRate")?.toInt() ?: 128000
        val sampleRate = call.argument<Number>("sampleRate")?.toInt() ?: 44100
        val numChannels = call.argument<Number>("numChannels")?.toInt() ?: 2

        val audioDevice = call.argument<Map<String, String>>("device")

        // The device is matched by comparing each input's id, as text, with the map's "id" entry.
        // Telephony, remote-submix and echo-reference inputs are excluded, and no match gives
        // null, as does a missing map.
        val device: AudioDeviceInfo? = if (audioDevice != null) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager
                .getDevices(AudioManager.GET_DEVICES_INPUTS)
                .asList()
                .filter {
                    it.isSource &&
                        it.type != AudioDeviceInfo.TYPE_TELEPHONY &&
                        it.type != AudioDeviceInfo.TYPE_REMOTE_SUBMIX &&
                        it.type != AudioDeviceInfo.TYPE_ECHO_REFERENCE
                }
                .find { it.id.toString() == audioDevice["id"] }
        } else {
            null
        }
        val autoGain = call.argument<Boolean>("autoGain") ?: false
        val echoCancel = call.argument<Boolean>("echoCancel") ?: false
        val noiseSuppress = call.argument<Boolean>("noiseSuppress") ?: false
        val useLegacy = (androidConfig?.get("useLegacy") as Boolean?) ?: false
        val muteAudio = (androidConfig?.get("muteAudio") as Boolean?) ?: false
        // manageBluetooth is the only flag here that defaults to true.
        val manageBluetooth = (androidConfig?.get("manageBluetooth") as Boolean?) ?: true
        val speakerphone = (androidConfig?.get("speakerphone") as Boolean?) ?: false
        val audioInterruptionInt = call.argument<Number>("audioInterruption")?.toInt() ?: 1

        // streamBufferSize stays null when absent, with no default applied here.
        val streamBufferSize = call.argument<Int>("streamBufferSize")

        return RecordConfig(
            path,
            encoderStr,
            bitRate,
            sampleRate,
            numChannels,
            device,
            autoGain,
            echoCancel,
            noiseSuppress,
            useLegacy,
            service,
            muteAudio,
            manageBluetooth,
            audioSource,
            speakerphone,
            audioManagerMode,
            audioInterruptionInt,
            streamBufferSize
        )
    }

    /**
     * First forces each setting positive using the built-in defaults, then overrides them from
     * shared preferences through readIntPref, which keeps the current value for missing or
     * non-positive entries. maxLogTotalSize is recomputed after each stage; with stored num=3,
     * size=2 and no keep-time entry it becomes 3 × 2 × 15 = 90.
     */
    /** Takes the log limits from the context's "Unipay" prefs before initLogDir passes them on. */
    @JvmStatic
    fun setContext(context: Context) {
        loadLogConfig(context)
    }

    fun loadLogConfig(context: Context) {
        maxLogSizeMb = if (maxLogSizeMb > 0) maxLogSizeMb else 1
        maxLogNum = if (maxLogNum > 0) maxLogNum else 2
        logKeepDays = if (logKeepDays > 0) logKeepDays else 15
        maxLogTotalSize = maxLogNum * maxLogSizeMb * logKeepDays
        Log.d(
            "centauriComm<Log>",
            String.format(
                "current config: max log size: %d MB, max log num: %d, max keep %d DAYS",
                maxLogSizeMb,
                maxLogNum,
                logKeepDays
            )
        )
        val prefs = context.getSharedPreferences("Unipay", Context.MODE_MULTI_PROCESS)
        maxLogSizeMb = readIntPref(prefs, "size", maxLogSizeMb)
        maxLogNum = readIntPref(prefs, "num", maxLogNum)
        logKeepDays = readIntPref(prefs, "log_keep_time", logKeepDays)
        maxLogTotalSize = maxLogNum * maxLogSizeMb * logKeepDays
        Log.d(
            "centauriComm<Log>",
            String.format(
                "final config: max log size: %d MB, max log num: %d, max keep %d DAYS",
                maxLogSizeMb,
                maxLogNum,
                logKeepDays
            )
        )
    }

    /**
     * Carries the same three values as throwableInfoList, under the keys message, code and
     * details. Because it is a HashMap, iteration order is not guaranteed.
     */
    fun throwableInfoMap( th: Throwable): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["message"] = th.toString()
        map["code"] = th.javaClass.simpleName
        map["details"] = "Cause: ${th.cause}, Stacktrace: ${Log.getStackTraceString(th)}"
        return map
    }

}
