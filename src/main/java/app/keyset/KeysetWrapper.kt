/*
 * KeysetWrapper holds a kind code and two untyped slots, data and extra, whose meaning depends on
 * the constructor used. Each method casts the slots to the types it needs, so calling a method on
 * an instance built for another purpose fails with a ClassCastException. For keysets, parseKeyset
 * turns a keyset proto into KeysetEntry objects through parseKeyData and parseKeyFormat and wraps
 * them as kind 22. getKeyAt and getPrimary read those entries, buildKeyset rebuilds a proto
 * through createProtoKey, and getPrimitive validates that proto before handing this instance to a
 * registered wrapper. Other instances serve regex matches, int position arrays that shift with
 * gaps, flow emission, action-mode callbacks, review requests and a timestamped log buffer. That
 * log buffer is written through the shared companion fields, which runTask must set before
 * flushLog can write.
 */
package app.keyset

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import android.view.ActionMode
import android.view.Menu
import appcompat.ActivityDelegate
import appcompat.FadeListener
import arrays.ArrayBag
import arrays.ArrayKeyMap
import actionmode.SupportActionMode
import calls.PendingCalls
import collect.ImmutableList as CollectUtils
import collect.ItemSource
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.crypto.tink.shaded.protobuf.t
import com.dravovik.crashsight.proguard.k_2
import config.ParsingConfig
import continuation.Continuation as Resumption
import app.coroutine.CoroutineSingletons as CoroutineState
import datasource.DataStream
import decode.BufferedStream
import decode.DecodeCallback
import dnslog.DnsLog
import errors.ReviewErrors
import player.HandlerExecutor
import flow.Emitter as FlowSink
import flow.EmitSource as FlowSource
import flow.GuardedCollector
import font.TypefaceResult
import fontui.FontCallback
import handle.EntryStatus
import handle.KeysetEntry
import handle.KeysetInfoUtil
import java.io.File
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Matcher
import kotlin.jvm.internal.Ref
import kotlin.text.MatchResult
import manifest.FilterableManifest
import media.PlaybackEvent
import media.MediaLog
import menu.MenuImpl
import menu.MenuWrapper
import net.NetUtils
import operators.Condition
import operators.MappingCollector
import params.BridgeClientHolder
import params.KeyParameters
import parser.ConfigConstants
import playback.EventListener
import playcore.PlayLogger
import playcore.ServiceTask
import pool.BitmapRecycler
import crypto.cmac.PrfPrimitive
import prfimpl.ShortInputPrf
import proto.KeyMaterialKind
import proto.KeyPayload
import proto.KeyPrefixType
import proto.KeyState
import proto.KeysetKey
import proto.KeysetMessage
import range.Endpoint
import registry.LegacyKey
import registry.ParserIndex
import registry.PrimitiveRegistry
import registry.PrimitiveRegistryHolder
import registry.PrimitiveWrapper
import registry.SerializationRegistry
import registry.SerializationRegistryHolder
import registry.SerializedKey
import registry.SourceFlow
import review.ReviewClient
import review.ReviewException
import review.ReviewRequestTask
import store.StoreProvider
import stream.ExceptionCapture
import support.CallbackWrapper
import support.KindedRunnable
import support.PrimitiveFactory
import support.SampleTrack
import taskutil.TaskUtil
import tasks.KeysetBugException
import tasks.PlayTask
import tasks.TaskSource
import track.DiscardTrackOutput
import track.TrackOutput
import transform.ValueTransform
import app.util.CommonUtils
import util.DirUtils
import viewcompat.ViewHelper

// Shared holder whose fields are interpreted according to [kind].
class KeysetWrapper : FlowSource, PrfPrimitive, k_2, DecodeCallback, OnCompleteListener<Any?>, MatchResult, ConfigConstants {
    /**
     * Fixed at construction. Only toString, runTask and emitValue branch on it; every other method
     * relies on the types stored in the slots.
     */
    @JvmField val kind: Int
    /**
     * Primary slot. It may be a map, matcher, list of entries, int array, handler, client and so
     * on, depending on the constructor or a later setter.
     */
    @JvmField var data: Any? = null
    /**
     * Secondary slot, read alongside data. Some methods, such as getUnmodifiableMap, fill it
     * lazily, so they need it to start out null.
     */
    @JvmField var extra: Any? = null

    /**
     * Kind 14 gets only an empty map and leaves extra null. Kind 20 gets an AtomicReference plus
     * an empty ArrayBag. Every other code gets a map plus a two-entry string list, which makes
     * runTask's kind-0 branch see a non-empty host list.
     */
    constructor(field: Int) {
        kind = field
        when (field) {
            14 -> data = HashMap<Any, Any>()
            20 -> { data = AtomicReference<Any>(); extra = ArrayBag(0) }
            else -> { data = HashMap<Any, Any>(); extra = ArrayList<Any>(4).apply { add(""); add("www.midas" + NetUtils.join(*arrayOf<String>())) } }
        }
    }

    /**
     * Stores both slots unchanged under any kind; callers choose what the slots mean.
     */
    constructor(field: Int, info1: Any?, info2: Any?) { kind = field; data = info1; extra = info2 }

    /**
     * Leaves both slots null. ensureCapacity then allocates data lazily, and buildParams throws
     * until both slots are set.
     */
    constructor(field: Int, unused: Boolean) { kind = field }

    /**
     * The kind is 7 whatever field is passed. A null endpoint falls back to Endpoint.DEFAULT, so
     * both slots are never null, and toString prints them as "first,second".
     */
    constructor(field: Int, first: Endpoint?, second: Endpoint?) { kind = 7; extra = Endpoint.DEFAULT; data = extra; if (first != null) data = first; if (second != null) extra = second }

    /**
     * Kind 6. The client goes in data for requestReview, and a Handler bound to the main looper is
     * kept in extra.
     */
    constructor(client: ReviewClient) {
        kind = 6
        extra = Handler(Looper.getMainLooper())
        data = client
    }

    /**
     * Kind 17: an empty map in data and the provider in extra.
     */
    constructor(provider: StoreProvider) { kind = 17; data = HashMap<Any, Any>(); extra = provider }

    /**
     * Kind 21: the title in data and the possibly null message in extra.
     */
    constructor(title: String, msg: String?) { kind = 21; data = title; extra = msg }

    /**
     * Kind 10. The handler is kept only when a listener is given, and then it must be non-null or
     * the !! throws. With no listener, data stays null and postOnHandler does nothing.
     */
    constructor(handler: Handler?, loadControl: EventListener?) { kind = 10; data = if (loadControl != null) handler!! else null; extra = loadControl }

    /**
     * Kind 13: a copy of the source made with CollectUtils.copyOf goes in data, and the int array
     * in extra is stored as given.
     */
    constructor(queue: ItemSource, values: IntArray) { kind = 13; data = CollectUtils.copyOf(queue); extra = values }

    /**
     * Kind 18. input is assigned before extra is computed from this instance, and next() needs
     * input to search again.
     */
    constructor(matcher: Matcher, input: CharSequence) { kind = 18; this.input = input; data = matcher; extra = kotlin.text.f_2(this) }

    // Kind 18: a regex match (data: the Matcher over input; extra: its group values).
    private var input: CharSequence? = null
    /**
     * The range is half-open via until; for example, start 2 and end 5 give 2..4.
     */
    override val range: IntRange get() = (data as Matcher).let { it.start() until it.end() }
    override val value: String get() = (data as Matcher).group()
    override val groupValues: List<String> get() = extra as List<String>
    /**
     * Group 0 is the whole match, so size is groupCount + 1. get returns null for a group that
     * took no part in the match.
     */
    override val groups: MatchGroupCollection get() = object : AbstractCollection<MatchGroup?>(), MatchGroupCollection {
        override val size: Int get() = (data as Matcher).groupCount() + 1
        override fun iterator(): Iterator<MatchGroup?> = (0 until size).map { get(it) }.iterator()
        override fun get(index: Int): MatchGroup? =
            (data as Matcher).let { m -> m.group(index)?.let { MatchGroup(it, m.start(index) until m.end(index)) } }
    }

    /**
     * Searches again with a fresh matcher over the same text, so this instance's matcher is never
     * moved and stays valid for range, value and groups.
     */
    override fun next(): MatchResult? {
        val m = data as Matcher
        // An instance with no stored input has no next match.
        val text = input ?: return null
        // After an empty match the search starts one character later, or it would find the same
        // empty match forever. For example, an empty match at 3 resumes at 4, while a match
        // spanning 3..6 resumes at 6.
        val from = m.end() + if (m.end() == m.start()) 1 else 0
        // Starting past the end of the text ends the iteration with null instead of calling find
        // with an out-of-range index.
        if (from > text.length) return null
        val nm = m.pattern().matcher(text)
        return if (nm.find(from)) KeysetWrapper(nm, text) else null
    }

    /**
     * Kind 22: the entries go in data and the map in extra. The checks below run only when the
     * global validateKeysetsOnParsing flag is on. With the flag off, duplicate IDs and a missing
     * primary are accepted here.
     */
    @Throws(GeneralSecurityException::class)
    constructor(id: Map<*, *>, builders: List<*>) {
        kind = 22
        data = builders
        extra = id
        if (!ParsingConfig.global.validateKeysetsOnParsing.get()) return

        val seenIds = HashSet<Int>()
        var hasPrimary = false

        // A duplicate throws before its own isPrimary is looked at, so the primary flag is only
        // read from each ID's first occurrence.
        for (j in builders as List<KeysetEntry>) {
            val keyId = j.id
            // Check for duplicate Key IDs
            if (!seenIds.contains(keyId)) {
                seenIds.add(keyId)
                // Check if this is the primary key
                if (j.isPrimary) hasPrimary = true
            } else {
                throw GeneralSecurityException("KeyID $keyId is duplicated in the keyset, and Tink is configured to reject such keysets with the flag validateKeysetsOnParsing.")
            }
        }

        // For example, entries with IDs 1 and 2 where neither is marked primary throw here. An
        // empty list also throws, because hasPrimary stays false.
        if (!hasPrimary) throw GeneralSecurityException("Primary key id not found in keyset, and Tink is configured to reject such keysets with the flag validateKeysetsOnParsing.")
    }

    /**
     * Kind 16: the CallbackWrapper in data and the ActivityDelegate in extra, as used by the two
     * action-mode methods.
     */
    constructor(delegate: ActivityDelegate, wrapper: CallbackWrapper) {
        kind = 16
        extra = delegate
        data = wrapper
    }

    /**
     * data is an int array of track types that runs parallel to the SampleTrack array in extra;
     * the first position whose type matches picks the output. An unmatched type is logged and gets
     * a new DiscardTrackOutput.
     */
    fun getTrackOutput(index: Int): TrackOutput {
        val tracks = data as IntArray
        for (trackIndex in tracks.indices) {
            if (index == (data as IntArray)[trackIndex]) {
                return (extra as Array<SampleTrack>)[trackIndex]
            }
        }
        MediaLog.error("BaseMediaChunkOutput", "Unmatched track of type: $index")
        return DiscardTrackOutput()

    }

    // Copies the parsed result with the stored list applied, when that list is not empty
    @Throws(IOException::class)
    override fun loadResource(uri: Uri, stream: DataStream): Any? {
        // data is a nested loader and extra an optional list. If the list is non-empty and the
        // loader returns null, the !! throws a NullPointerException.
        val resource = (data as ConfigConstants).loadResource(uri, stream) as FilterableManifest?
        val list = extra as List<*>?
        return if (list != null && list.isNotEmpty()) resource!!.copy(list) as FilterableManifest? else resource
    }

    /**
     * A null handler means no event is posted. The runnable is built with kind 15 and receives
     * this instance and the event.
     */
    fun postOnHandler(event: PlaybackEvent) {
        (data as Handler?)?.post(KindedRunnable(15, this, event))
    }

    /**
     * Each line is written as millis, " pid=", pid, " tid=", tid, then s directly with no
     * separator, then a newline.
     */
    fun appendLog(s: String?) {
        val log = extra as StringBuffer

        try {
            // add timestamp to the log
            log.append(System.currentTimeMillis())

            log.append(" pid=")
            log.append(Process.myPid())

            // append current thread id to the log
            log.append(" tid=")
            log.append(Process.myTid())

            log.append(s)
            log.append("\n")

            // Calls from any thread other than the main one flush at once; text added on the main
            // thread stays buffered until a later flush.
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                flushLog()
            }
            // Past 524288 characters (512 * 1024) the whole buffer is cleared, and any text that
            // was never flushed is lost.
            if (log.length > 512 * 1024) {
                log.delete(0, log.length)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls runTask first so the shared log file gets set up, but runTask does that only for kinds
     * other than 0. While logFile stays null the buffer is kept for a later try.
     */
    fun flushLog() {
        val log = extra as StringBuffer

        try {
            runTask()
            if (null != logFile) {
                // Writes the whole buffer together with the shared stamp and checksum, then
                // empties the buffer so the same text is not written twice.
                CommonUtils.appendEncryptedLog(logFile, logStamp, logChecksum, log.toString())
                log.delete(0, log.length)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Kind 0 starts a named background thread when the host list in extra is non-empty; an empty
     * or null list starts nothing. Every other kind sets up the log file instead.
     */
    fun runTask() {
        when (kind) {
            0 -> {
                DnsLog.info("DnsManager", "prefetchDnsDefault")
                val hosts = extra as ArrayList<*>?
                if (hosts != null && !hosts.isEmpty()) {
                    Thread(com.bumptech.glide.j_2(this, 11), "thread-dns-prefetchDnsDefault").start()
                }
            }
            else -> {
                var e: Throwable? = null
                try {
                    // The file, stamp and checksum are companion fields, so they are created once
                    // per process, by whichever instance first gets a directory.
                    if (logFile == null) {
                        // When no directory path comes back, logFile stays null, so flushLog keeps
                        // buffering and will retry setup next time.
                        val str = DirUtils.getDirPath(data as Context, 6) ?: run {
                            logFile = null
                            return
                        }
                        logFile = File(str, "tbslog.txt")
                        logStamp = System.currentTimeMillis().toString()
                        // The checksum is derived from the file name and the stamp, so both must
                        // be set before it is computed.
                        logChecksum = CommonUtils.encodeLengthPrefixed(logFile!!.name, logStamp)
                    }
                } catch (e2: SecurityException) {
                    e = e2
                } catch (e3: NullPointerException) {
                    e = e3
                }
                e?.printStackTrace()
            }
        }
    }

    /**
     * data holds the key size stored by setKeySize and extra holds the variant. Either one missing
     * throws GeneralSecurityException.
     */
    @Throws(GeneralSecurityException::class)
    fun buildParams(): KeyParameters {
        val key = data as Int? ?: throw GeneralSecurityException("Key size is not set")
        val variant = extra as BridgeClientHolder? ?: throw GeneralSecurityException("Variant is not set")
        return KeyParameters(key, variant)
    }

    /**
     * Inputs of up to 64 bytes go to the ShortInputPrf in data and longer ones to the object in
     * extra. For example, a 64-byte input uses data and a 65-byte input uses extra.
     */
    @Throws(GeneralSecurityException::class)
    override fun computePrf(bs: ByteArray, i: Int): ByteArray? =
        if (bs.size <= 64) (data as ShortInputPrf).computePrf(bs, i) else (extra as com.tencent.smtt.sdk.c0_2).e(bs, i)


    /**
     * The first call allocates max(size, 10) + 1 slots filled with -1, so size 3 gives 11. Later
     * growth doubles the length until it exceeds size: from 11 slots, size 30 gives 22 and then
     * 44. Existing values are copied and new slots set to -1.
     */
    fun ensureCapacity(size: Int) {
        var arr = data as IntArray?
        if (arr == null) {
            arr = IntArray(Math.max(size, 10) + 1)
            data = arr
            Arrays.fill(arr, -1)
        } else if (size >= arr.size) {
            var n = arr.size
            while (n <= size) n *= 2
            val newArr = IntArray(n)
            System.arraycopy(arr, 0, newArr, 0, arr.size)
            data = newArr
            Arrays.fill(data as IntArray, arr.size, (data as IntArray).size, -1)
        }
    }

    // Gets the keyset entry at the given position.
    fun getKeyAt(i: Int): KeysetEntry {
        // Bounds are checked first. Entries with an unusable status, or whose parsing failed, are
        // rejected here even though parseKeyset accepts them when validation is off.
        val list = data as List<KeysetEntry>
        if (i < 0 || i >= list.size) {
            throw IndexOutOfBoundsException("Invalid index $i for keyset of size ${list.size}")
        }
        val entry = list.get(i)
        if (!isUsableStatus(entry.status)) {
            throw IllegalStateException("Keyset-Entry at position $i has wrong status")
        } else if (entry.keyParsingFailed) {
            throw IllegalStateException("Keyset-Entry at position $i didn't parse correctly")
        } else {
            return list.get(i)
        }
    }

    /**
     * Entries are added in list order, so key index i matches entry i, which getPrimitive relies
     * on. Every primary entry sets the primary ID, so the last one wins. Each change to the
     * builder is preceded by d(), in the same pattern as createProtoKey.
     */
    fun buildKeyset(): KeysetMessage {
        try {
            val newKeyset = KeysetMessage.newBuilder()
            val l = data as List<KeysetEntry>
            for (cryptoKey in l) {
                val protoKeyData = cryptoKey.getKey()
                val keyid = cryptoKey.id
                val protoKey = createProtoKey(protoKeyData, cryptoKey.status, keyid)
                newKeyset.d()
                KeysetMessage.addKey(newKeyset.b as KeysetMessage, protoKey)
                if (cryptoKey.isPrimary) {
                    newKeyset.d()
                    KeysetMessage.setPrimaryKeyId(newKeyset.b as KeysetMessage, keyid)
                }
            }
            return newKeyset.a() as KeysetMessage
        } catch (e: GeneralSecurityException) {
            // A serialization failure from createProtoKey is rethrown wrapped in
            // KeysetBugException.
            throw KeysetBugException(e)
        }
    }

    /**
     * Under the stream's own lock, sets markLimit to the current buffer size.
     */
    override fun rewind() {
        val stream = data as BufferedStream
        synchronized(stream) {
            stream.markLimit = stream.buf.size
        }
    }

    /**
     * Null entries are skipped, and the first primary found decides the result. That primary must
     * be ENABLED, and a list with no primary throws.
     */
    fun getPrimary(): KeysetEntry {
        for (entry in data as List<KeysetEntry?>) {
            if (entry != null && entry.isPrimary) {
                if (entry.keyStatus != EntryStatus.ENABLED) {
                    throw IllegalStateException("Keyset has primary which isn't enabled")
                }
                return entry
            }
        }
        throw IllegalStateException("Keyset has no valid primary")
    }

    /**
     * When a decode exception was captured, the bitmap is returned to the pool before the
     * exception is rethrown. When nothing was captured, the method does nothing.
     */
    override fun onDecodeComplete(bitmap: Bitmap?, pool: BitmapRecycler) {
        val exception = (extra as ExceptionCapture).exception
        if (exception != null) {
            if (bitmap != null) {
                pool.recycle(bitmap)
            }
            throw exception
        }
    }

    /**
     * Works on a proto rebuilt by buildKeyset. Keys that are not ENABLED are skipped before the
     * per-key checks, so only enabled keys are counted and checked for data, prefix and a repeated
     * primary ID.
     */
    @Throws(GeneralSecurityException::class)
    fun getPrimitive(primitiveClass: Class<*>): Any? {
        val entries = data as List<KeysetEntry>
        val keyset = buildKeyset()
        val marker = KeysetInfoUtil.marker
        val primaryKeyId = keyset.getPrimaryKeyId()
        val iterator = keyset.getKeyList().iterator()
        var enabledCount = 0
        var hasPrimary = false
        var allPublic = true
        while (iterator.hasNext()) {
            val key = iterator.next() as KeysetKey
            if (key.getStatus() != KeyState.ENABLED) {
                continue
            }
            if (!key.hasKeyData()) {
                throw GeneralSecurityException(String.format("key %d has no key data", key.getKeyId()))
            }
            if (key.getOutputPrefixType() == KeyPrefixType.UNKNOWN_PREFIX) {
                throw GeneralSecurityException(String.format("key %d has unknown prefix", key.getKeyId()))
            }
            if (key.getStatus() == KeyState.UNKNOWN_STATUS) {
                throw GeneralSecurityException(String.format("key %d has unknown status", key.getKeyId()))
            }
            if (key.getKeyId() == primaryKeyId) {
                if (hasPrimary) {
                    throw GeneralSecurityException("keyset contains multiple primary keys")
                }
                hasPrimary = true
            }
            if (key.getKeyData().getKeyMaterialType() != KeyMaterialKind.ASYMMETRIC_PUBLIC) {
                allPublic = false
            }
            enabledCount++
        }
        if (enabledCount == 0) {
            throw GeneralSecurityException("keyset must contain at least one ENABLED key")
        }
        // A keyset with no enabled primary is allowed only when every enabled key is
        // ASYMMETRIC_PUBLIC. For example, one enabled public key with no primary passes.
        if (!hasPrimary && !allPublic) {
            throw GeneralSecurityException("keyset doesn't contain a valid primary key")
        }
        // Index i of the entries lines up with key i of the proto because buildKeyset keeps list
        // order. This check covers disabled entries too.
        for (i in entries.indices) {
            if (entries[i].keyParsingFailed || !isUsableStatus(entries[i].status)) {
                val key = keyset.getKey(i)
                throw GeneralSecurityException("Key parsing of key with index $i and type_url ${key.getKeyData().getTypeUrl()} failed, unable to get primitive")
            }
        }
        // The wrapper is looked up by the requested primitive class. It gets this instance plus a
        // kind-8 factory built from the same registry and wrapper.
        val registry = PrimitiveRegistryHolder.globalInstance.registryRef.get() as PrimitiveRegistry
        val wrappers = registry.wrapperMap
        if (!wrappers.containsKey(primitiveClass)) {
            throw GeneralSecurityException("No wrapper found for $primitiveClass")
        }
        val wrapper = wrappers.get(primitiveClass) as PrimitiveWrapper
        return wrapper.wrap(this, PrimitiveFactory(8, registry, wrapper))
    }

    /**
     * Once the task completes, its TaskSource is removed from the pending set under the set's
     * lock, whatever the outcome.
     */
    override fun onComplete(task: Task<Any?>) {
        val calls = data as PendingCalls
        val source = extra as TaskSource
        synchronized(calls.lock) {
            calls.pending.remove(source)
        }
    }

    /**
     * A copy of the map in data is made on the first call and reused after that, so later changes
     * to data are not seen. Synchronized, so concurrent first calls share one snapshot. extra must
     * start null, as kind 14 leaves it.
     */
    @Synchronized
    fun getUnmodifiableMap(): Map<*, *> {
        if (extra == null) {
            extra = Collections.unmodifiableMap(HashMap(data as HashMap<*, *>))
        }
        return extra as Map<*, *>
    }

    /**
     * Shifts values from i right by count and fills the opened slots with -1. For example,
     * [5,6,7,-1] with insertGap(1, 2) becomes [5,-1,-1,6]. Any item in extra positioned at or
     * after i moves up by count. A null array or an i past the end does nothing.
     */
    fun insertGap(i: Int, count: Int) {
        val arr = data as IntArray?
        if (arr == null) return
        if (i >= arr.size) return
        ensureCapacity(i + count)
        val intArray = data as IntArray
        val sourcePos = i + count
        System.arraycopy(intArray, i, intArray, sourcePos, intArray.size - i - count)
        Arrays.fill(data as IntArray, i, sourcePos, -1)
        val list = extra as ArrayList<*>?
        if (list != null) {
            for (j in list.indices.reversed()) {
                val item = (extra as ArrayList<androidx.recyclerview.widget.f1_2>)[j]
                if (item.a >= i) {
                    item.a = item.a + count
                }
            }
        }
    }

    /**
     * Shifts values after the removed run left by count and fills the last count slots with -1.
     * For example, [5,6,7,8] with removeGap(1, 2) becomes [5,8,-1,-1].
     */
    fun removeGap(i: Int, count: Int) {
        val arr = data as IntArray?
        if (arr == null) return
        if (i >= arr.size) return
        val end = i + count
        ensureCapacity(end)
        val intArray = data as IntArray
        System.arraycopy(intArray, end, intArray, i, intArray.size - i - count)
        Arrays.fill((data as IntArray), (data as IntArray).size - count, (data as IntArray).size, -1)
        val list = extra as ArrayList<*>?
        if (list == null) return
        // Iterates backwards so removeAt does not shift items that are still to be visited. Items
        // inside [i, i + count) are removed, and items at or past the end move down by count.
        for (j in list.indices.reversed()) {
            val item = (extra as ArrayList<androidx.recyclerview.widget.f1_2>)[j]
            // Apply the specified shift to start positions at or after i
            val position = item.a
            if (position >= i) {
                if (position < end) {
                    (extra as ArrayList<*>).removeAt(j)
                } else {
                    item.a = position - count
                }
            }
        }
    }

    /**
     * Passes the flag and the list in data to the object in extra.
     */
    override fun a(enabled: Boolean) {
        (extra as com.dravovik.crashsight.crashreport.crash.b_2).a(enabled, data as List<*>)
    }

    /**
     * The client callback runs first. Then any scheduled popup show is cancelled, the action-mode
     * view fades to alpha 0 with a kind-2 FadeListener, replacing any earlier fade, and the
     * delegate's action mode is cleared before insets are requested again.
     */
    fun onDestroyActionMode2(mode: SupportActionMode) {
        val wrapper = data as CallbackWrapper
        val callback = wrapper.callback as ActionMode.Callback
        callback.onDestroyActionMode(wrapper.wrapMode(mode))
        val delegate = extra as ActivityDelegate
        if (delegate.actionModePopup != null) delegate.window.decorView.removeCallbacks(delegate.showActionModePopup)
        if (delegate.actionModeView != null) {
            val previous = delegate.fadeAnimation
            previous?.cancel()
            val anim = ViewHelper.animate(delegate.actionModeView)
            anim.alpha(0.0f)
            delegate.fadeAnimation = anim
            anim.setListener(FadeListener(this, 2))
        }
        delegate.actionMode = null
        val subDecor = delegate.subDecor
        val weakHashMap = ViewHelper.animatorMap
        subDecor.requestApplyInsets()
    }

    /**
     * Kind 22 rebuilds the keyset proto to describe it, so a serialization failure surfaces here
     * as KeysetBugException.
     */
    override fun toString(): String {
        return when (kind) {
            7 -> { "${(data as Endpoint).value},${(extra as Endpoint).value}" }
            22 -> {
                KeysetInfoUtil.getKeysetInfo(buildKeyset()).toString()
            }
            else -> super.toString()
        }
    }

    /**
     * Insets are requested before the client callback runs. Each framework menu is wrapped once
     * and cached in wrapper.menus, so repeated prepares pass the same MenuWrapper to the callback.
     */
    fun onPrepareActionMode(mode: SupportActionMode, menu: Menu): Boolean {
        val delegate = extra as ActivityDelegate
        val subDecor = delegate.subDecor
        val weakHashMap = ViewHelper.animatorMap
        subDecor.requestApplyInsets()
        val wrapper = data as CallbackWrapper
        val callback = wrapper.callback as ActionMode.Callback
        val wrappedMode = wrapper.wrapMode(mode)
        val menus = wrapper.menus as ArrayKeyMap<Any, Any>
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapper(wrapper.context as Context, menu as MenuImpl)
            menus.put(menu, wrappedMenu)
        }
        return callback.onPrepareActionMode(wrappedMode, wrappedMenu)
    }

    /**
     * Result code 0 means success, and the typeface is delivered; any other code is passed on as a
     * failure. Both paths run on the executor in extra, not on the caller's thread.
     */
    fun onTypefaceRetrieved(result: TypefaceResult) {
        val executor = extra as HandlerExecutor
        val callback = data as FontCallback
        val resultCode = result.resultCode
        if (resultCode == 0) {
            val typeface = result.typeface
            executor.execute(com.dravovik.crashsight.crashreport.crash.g_2(callback, typeface, 9, false))
            return
        }
        executor.execute(com.bumptech.glide.j_2(callback, resultCode))
    }

    /**
     * With no service connection, returns an already-failed task with status -1. Its message is
     * "Review Error(-1): " followed by the known text and error name, or by an empty string if -1
     * has no entry.
     */
    fun requestReview(): PlayTask {
        val args = arrayOfNulls<Any>(1)
        val client = data as ReviewClient
        args[0] = client.packageName
        val logger = ReviewClient.logger
        logger.info("requestInAppReview (%s)", *args)
        val service = client.service
        if (service == null) {
            val noArgs = arrayOfNulls<Any>(0)
            // 6 is Log.ERROR, so the message is only built when error logging is enabled for the
            // tag.
            if (Log.isLoggable("PlayCore", 6)) {
                Log.e("PlayCore",
                    PlayLogger.format(logger.tag, "Play Store app is either not installed or not the official version", *noArgs))
            }
            val locale = Locale.getDefault()
            val messages = ReviewErrors.messages
            val message = String.format(locale, "Review Error(%d): %s", -1,
                if (!messages.containsKey(-1)) ""
                else (messages.get(-1) as String?) +
                    " (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#" +
                    (ReviewErrors.names.get(-1) as String?) + ")")
            val status = Status(-1, message, null)
            return TaskUtil.forException(ReviewException(status))
        }

        // The same TaskSource serves as both the result holder and the completion target. The
        // request runs on the service's handler, and the returned task completes later.
        val source = TaskSource()
        val request = ReviewRequestTask(client, source, source)
        val task = ServiceTask(service, source, source, request)
        service.getHandler().post(task)
        return source.task
    }

    /**
     * Accepts only 16 or 32, so buildParams never sees another size stored through this method.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(size: Int) {
        if (size != 16 && size != 32) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size %d; only 16-byte and 32-byte AES keys are supported",
                    size
                )
            )
        }
        data = size
    }

    /**
     * Kind 3 passes each value through the ValueTransform in extra; every other kind filters
     * values with the Condition in extra, sharing one BooleanRef. If the upstream call suspends,
     * the COROUTINE_SUSPENDED marker is returned so the caller resumes later; if it finishes
     * without suspending, Unit is returned.
     */
    override fun emitValue(collector: FlowSink, ostack: Resumption): Any? {
        when (kind) {
            3 -> {
                val collector2 = MappingCollector(collector, extra as ValueTransform, 1)
                val obj = (data as FlowSource).emitValue(collector2, ostack)
                if (obj !== CoroutineState.COROUTINE_SUSPENDED) return Unit
                return obj
            }
            else -> {
                val ref = Ref.BooleanRef()
                val obj = (data as SourceFlow).collect(GuardedCollector(ref, collector, extra as Condition), ostack)
                if (obj !== CoroutineState.COROUTINE_SUSPENDED) return Unit
                return obj
            }
        }
    }

    companion object {
        /**
         * Shared by all instances: set once by runTask and read by flushLog.
         */
        @JvmField var logFile: File? = null
        @JvmField var logStamp: String? = null
        @JvmField var logChecksum: ByteArray? = null

        /**
         * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
         */
        @Volatile @JvmField var instance: KeysetWrapper? = null

        @JvmStatic
        fun getInstance(): KeysetWrapper = instance ?: synchronized(KeysetWrapper::class.java) {
            instance ?: KeysetWrapper(0).also { instance = it }
        }

        // Create a protocol buffer (Protobuf) key from a Tink key
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun createProtoKey(key: com.bumptech.glide.c_2, status: KeyState, keyId: Int): KeysetKey {

            // The key is serialized through the global registry. If the key carries an ID
            // requirement, it must equal keyId: a requirement of 7 with keyId 8 throws, while a
            // key with no requirement accepts any ID.
            val keyFormat = SerializationRegistryHolder.globalInstance.serializeKey(key) as SerializedKey
            val idRequirement = key.h()
            if (idRequirement != null && idRequirement.toInt() != keyId) {
                throw GeneralSecurityException("Wrong ID set for key with ID requirement")
            }

            val keyBuilder: t = KeysetKey.newBuilder()
            val dataBuilder: t = KeyPayload.newBuilder()
            dataBuilder.d()
            KeyPayload.setTypeUrl(dataBuilder.b as KeyPayload, keyFormat.typeUrl)
            dataBuilder.d()
            KeyPayload.setValue(dataBuilder.b as KeyPayload, keyFormat.value)
            dataBuilder.d()
            KeyPayload.setKeyMaterialType(dataBuilder.b as KeyPayload, keyFormat.keyMaterialType)
            keyBuilder.d()
            KeysetKey.setKeyData(keyBuilder.b as KeysetKey, dataBuilder.a() as KeyPayload)
            keyBuilder.d()
            KeysetKey.setStatus(keyBuilder.b as KeysetKey, status)
            keyBuilder.d()
            KeysetKey.setKeyId(keyBuilder.b as KeysetKey, keyId)
            keyBuilder.d()
            KeysetKey.setOutputPrefixType(keyBuilder.b as KeysetKey, keyFormat.outputPrefixType)
            return keyBuilder.a() as KeysetKey
        }

        @Throws(GeneralSecurityException::class)
        @JvmStatic
        fun parseKeyset(proto: KeysetMessage): KeysetWrapper {
            // An empty keyset throws at once. The kind-22 constructor's validation repeats its
            // duplicate-ID and primary checks over the finished entries.
            if (proto.getKeyCount() <= 0) {
                throw GeneralSecurityException("empty keyset")
            }
            val entriesList = ArrayList<KeysetEntry>(proto.getKeyCount())
            for (entry in proto.getKeyList() as Iterable<KeysetKey>) {
                val id = entry.getKeyId()
                var key: com.bumptech.glide.c_2?
                var hasLegacyOutputPrefix = false
                // When the validation flag is off, a key that fails to parse is kept as a
                // LegacyKey over its raw format. The fifth KeysetEntry argument records that this
                // fallback was used.
                try {
                    key = parseKeyData(entry)
                } catch (e: GeneralSecurityException) {
                    if (ParsingConfig.global.validateKeysetsOnParsing.get()) {
                        throw e
                    }
                    key = LegacyKey(parseKeyFormat(entry))
                    hasLegacyOutputPrefix = true
                }
                if (ParsingConfig.global.validateKeysetsOnParsing.get() && !isUsableStatus(entry.getStatus())) {
                    throw GeneralSecurityException("Parsing of a single key failed (wrong status) and Tink is configured via validateKeysetsOnParsing to reject such keysets.")
                } else {
                    val status = entry.getStatus()
                    // The primary flag comes from matching IDs, so with duplicate IDs every copy
                    // of the primary ID is marked primary.
                    val isPrimary = id == proto.getPrimaryKeyId()
                    entriesList.add(
                        KeysetEntry(key, status, id, isPrimary, hasLegacyOutputPrefix)
                    )
                }
            }
            // The list is made unmodifiable before wrapping, so the entries cannot be changed
            // through data.
            val entries = Collections.unmodifiableList(entriesList)
            return KeysetWrapper(HashMap<Any, Any>(), entries)
        }

        @JvmStatic
        fun isUsableStatus(status: KeyState): Boolean {
            // Only ordinals 1, 2 and 3 count as usable; ordinal 0 and any other value do not.
            return when (status.ordinal) { 1, 2, 3 -> true; else -> false }
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun parseKeyData(key: KeysetKey): com.bumptech.glide.c_2 {
            // The parser is looked up by serialization type and object identifier. When no parser
            // is registered, the key is kept as a LegacyKey over its serialized form instead of
            // failing.
            val serialized = parseKeyFormat(key)
            val holder = SerializationRegistryHolder.globalInstance
            val registry = holder.registryRef.get() as SerializationRegistry
            val index = ParserIndex(SerializedKey::class.java, serialized.objectIdentifier)
            if (!registry.keyParserMap.containsKey(index)) {
                return LegacyKey(serialized)
            }
            return holder.parseKey(serialized)
        }

        /** Returns the {@link SerializedKey} contained in a {@code key} proto. */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun parseKeyFormat(key: KeysetKey): SerializedKey {
            // RAW output prefix keys get a null ID and every other prefix keeps the key ID; for
            // example, ID 42 with RAW gives null.
            val id = key.getKeyId().let { if (key.getOutputPrefixType() == KeyPrefixType.RAW) null else it }
            return SerializedKey.create(key.getKeyData().getTypeUrl(),
                key.getKeyData().getValue(), key.getKeyData().getKeyMaterialType(), key.getOutputPrefixType(), id)
        }
    }
}
