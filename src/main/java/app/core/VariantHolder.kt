/*
 * Bundles many unrelated roles into one object that keeps an integer kind and two untyped slots,
 * primary and secondary, which each constructor fills for a single role. Every method casts the
 * slots to the types its own role expects, so a holder only works with the methods that match how
 * it was built; calling another role's method ends in a cast failure. Roles include a media codec
 * adapter, a program stream timestamp seek, a wake lock switch, an AES-SIV parameter builder, a
 * file stamp comparison, a compress-and-copy transform, a report pipeline, decoder bucket
 * registries and several callback forwarders. Only collect, a, toString and the single-int
 * constructor branch on kind.
 */
package app.core

import analytics.EventRecord
import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.preference.PreferenceManager
import android.util.Log
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.Surface
import android.view.View
import androidx.recyclerview.widget.i1_2
import androidx.recyclerview.widget.l0_2
import audio.LoudnessHelper
import backend.BackendConfig
import backend.BackendFactory
import bits.BytePeek
import cache.AppContextHolder
import cache.FileIndex
import checks.Checks
import collectors.TransformingCollector
import com.centauri.oversea.business.CTIBaseRestore
import com.centauri.oversea.newapi.response.ICallback
import com.centauri.oversea.newapi.response.NotifyCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.pelronix.embedded.PxLog
import com.tencent.smtt.sdk.c0_2
import com.dravovik.crashsight.crashreport.biz.UserInfoBean
import com.dravovik.crashsight.crashreport.common.info.CrashAttachUpTime
import crypto.SivKeyParameters
import crypto.SivKeyVariant
import decoder.CryptoData
import extractor.ContainerParser
import extractor.ExtensionLoader
import extractor.ParserInput
import extractor.SeekResult
import extractor.TimestampSearcher
import files.FileStamp
import flags.EventFlags
import flow.ValueCollector
import flow.ValueFlow
import flowinternal.AbortCollection
import indexing.Lists
import indexing.SourceList
import inject.Component
import inject.LazyProvider
import inject.Provider
import logging.PayLog
import media.ByteScanner
import media.ByteUtils
import media.MediaLog
import media.PtsConverter
import mediacodec.CodecAdapter
import mediacodec.FrameRenderedForwarder
import metadata.MetadataMap
import metadata.MetadataUpdate
import dispatch.UpdateRunnable
import model.Descriptor
import app.network.handler.ReportCallback as NetCallback
import app.network.handler.NetResponse as NetResult
import pipeline.HandlerGroups
import pipeline.PipelineResult
import pipeline.PipelineStage
import player.VideoErrorEvent
import player.VideoEvent
import player.VideoEventSink
import predicate.CollectCondition
import ps.PsTimestampReader
import registry.DecoderEntry
import report.ReportContext
import app.keyset.NetworkReporter as ReportTracker
import securestore.AuthResultCallback
import securestorage.SecureStorage
import compress.CompressStream as CompressingStream
import compress.CompressBuffer as ReusableByteBuffer
import sync.PendingTasks
import api.TaskHandle
import transform.ValueMapper
import video.FrameRenderedCallback
import java.io.File
import java.io.IOException
import java.lang.reflect.Constructor
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

/**
 * Which implemented interface is meaningful depends on the constructor used, since each override
 * reads the slots as its own types.
 */
class VariantHolder : KeysetSink, Provider, ValueFlow, com.pelronix.embedded.Native.PxViewTask, com.dravovik.crashsight.proguard.k_2, AuthResultCallback, OnCompleteListener<Any?>, ICallback, NetCallback, TimestampSearcher, CodecAdapter {
    /**
     * Fixed at construction; methods that do not branch on it rely only on the slots holding the
     * right types.
     */
    @JvmField
    val kind: Int
    /**
     * Mutable because some roles fill it after construction, such as setKeySize and setCacheFile.
     */
    @JvmField
    var primary: Any? = null
    /**
     * Paired with primary; the wake lock role and setFile replace it after construction.
     */
    @JvmField
    var secondary: Any? = null

    constructor(kind: Int, secondary: Any?, primary: Any?) {
        this.kind = kind
        this.secondary = secondary
        this.primary = primary
    }
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }
    /**
     * Keeps the context holder and the lazy component provider that get() reads to build a new
     * backend factory on every call.
     */
    constructor(contextHolder: AppContextHolder, componentProvider: LazyProvider, config: BackendConfig) {
        this.kind = 2
        this.primary = contextHolder
        this.secondary = componentProvider
    }
    constructor(primary: Any?, secondary: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }
    /**
     * Pairs a target with an empty list of "name=value" strings that addParam fills and toString
     * prints.
     */
    constructor(target: Any?) {
        this.kind = 22
        this.secondary = target
        this.primary = ArrayList<Any?>()
    }
    /**
     * Role defaults: kind 10 gets a lock and an insertion-ordered map, 16 a map of key lists plus
     * an empty metadata map for commitMap, 20 the bucket list and map used by getOrCreateList, 25
     * leaves both slots null, and any other kind only gets an empty list in secondary, as
     * flushPendingEvents expects.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            10 -> {
                this.primary = ReentrantLock()
                this.secondary = LinkedHashMap<Any?, Any?>()
            }
            16 -> {
                this.primary = HashMap<Any?, Any?>()
                this.secondary = MetadataMap.EMPTY
            }
            20 -> {
                this.primary = ArrayList<Any?>()
                this.secondary = HashMap<Any?, Any?>()
            }
            25 -> {
                this.primary = null
                this.secondary = null
            }
            else -> this.secondary = ArrayList<Any?>()
        }
    }
    /**
     * Holds the timestamp converter and a reusable byte scanner that findTargetPosition refills on
     * each search and clearBuffer empties.
     */
    constructor(converter: PtsConverter) {
        this.kind = 24
        this.primary = converter
        this.secondary = ByteScanner()
    }
    /**
     * A null keysetName throws at once, while a null prefFileName falls back to the default
     * preferences; only an editor is kept, in primary.
     */
    constructor(context: Context, keysetName: String?, prefFileName: String?) {
        this.kind = 29
        if (keysetName == null) {
            throw IllegalArgumentException("keysetName cannot be null")
        }
        this.secondary = keysetName
        val applicationContext = context.applicationContext
        primary = if (prefFileName == null) {
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
        } else {
            applicationContext.getSharedPreferences(prefFileName, 0).edit()
        }
    }
    /**
     * On API 35 and up with a helper, the codec is also offered to the loudness controller.
     */
    constructor(codec: MediaCodec, loudnessHelper: LoudnessHelper?) {
        this.kind = 26
        this.primary = codec
        this.secondary = loudnessHelper
        if (Build.VERSION.SDK_INT >= 35 && loudnessHelper != null) {
            val controller = loudnessHelper.controller as LoudnessCodecController?
            if (controller == null || controller.addMediaCodec(codec)) {
                // The codec is recorded when there is no controller or the controller accepted it;
                // checkState fails if that codec was already in the set, so one codec must not be
                // wrapped twice.
                Checks.checkState((loudnessHelper.codecs as HashSet<MediaCodec>).add(codec))
            }
        }
    }
    /**
     * Snapshots, in flag order, the record for every key present in the flags; a key with no
     * record makes the non-null cast throw.
     */
    constructor(eventFlags: EventFlags, records: SparseArray<*>) {
        this.kind = 18
        this.primary = eventFlags
        val flags: SparseBooleanArray = eventFlags.flags
        val recordsByKey = SparseArray<EventRecord>(flags.size())
        for (i in 0 until flags.size()) {
            Checks.checkIndex(i, flags.size())
            val key = flags.keyAt(i)
            val record = records.get(key) as EventRecord
            recordsByKey.append(key, record)
        }
        this.secondary = recordsByKey
    }
    constructor(context: Context) {
        this.kind = 9
        this.primary = context
    }
    /**
     * Both view methods write into this one i1_2 instance, so one call's values are overwritten by
     * the next.
     */
    constructor(callback: l0_2) {
        this.kind = 1
        this.primary = callback
        val boundFlags = i1_2()
        boundFlags.a = 0
        this.secondary = boundFlags
    }
    constructor(source: SourceList, indices: IntArray) {
        this.kind = 13
        this.primary = Lists.copyOf(source)
        this.secondary = indices
    }
    /**
     * The flag starts false so createExtractor keeps asking the loader until a
     * ClassNotFoundException sets it.
     */
    constructor(loader: ExtensionLoader) {
        this.kind = 14
        this.primary = loader
        this.secondary = AtomicBoolean(false)
    }

    /**
     * Kotlin's toString on a nullable value yields "null" for null. Example: addParam(3, "size")
     * adds "size=3".
     */
    fun addParam(value: Any?, name: String) {
        val text = value.toString()
        (primary as ArrayList<Any?>).add(name + "=" + text)
    }

    /**
     * Each stage receives the previous stage's result; with no groups the returned result holds
     * only the request.
     */
    fun dispatch(mainOnly: Boolean): PipelineResult? {
        val initial = PipelineResult()
        initial.request = primary as ReportContext?
        val groups = secondary as HandlerGroups? ?: return initial
        val main = groups.main
        val stages: ArrayList<Any?>
        // Example: before [A], main [B, C], after [D] runs A, B, C, D; if B returns a consumed
        // result, C and D never run.
        if (mainOnly) {
            stages = ArrayList<Any?>(main)
        } else {
            stages = ArrayList()
            stages.addAll(groups.before)
            stages.addAll(main)
            stages.addAll(groups.after)
        }
        // The first stage sees the initial result; a null returned by a stage is handed to the
        // next stage as is.
        var result: PipelineResult? = initial
        val size = stages.size
        var i = 0
        while (i < size) {
            val stage = stages[i] as PipelineStage
            i++
            result = stage.process(primary as ReportContext?, result)
            // a stage may stop the chain; the flag is cleared for the caller
            if (result != null && result.consumed) {
                result.consumed = false
                break
            }
        }
        return result
    }

    companion object {
        /**
         * Runs under the holder's monitor and creates the lock lazily only when enabled is true.
         * Example: enabled=true with stayAwake=false creates the lock if needed, then releases it.
         */
        @JvmStatic
        fun updateWakeLock(holder: VariantHolder, enabled: Boolean, stayAwake: Boolean) {
            synchronized(holder) {
                if (enabled) {
                    if ((holder.secondary as PowerManager.WakeLock?) == null) {
                        // checkSelfPermission returns 0 when granted, so any other value means no
                        // lock is made.
                        if ((holder.primary as Context).checkSelfPermission("android.permission.WAKE_LOCK") != 0) {
                            MediaLog.warn("WakeLockManager", "WAKE_LOCK permission not granted, can't acquire wake lock for playback")
                            return
                        }
                        val powerManager = (holder.primary as Context).getSystemService("power") as PowerManager?
                        if (powerManager == null) {
                            MediaLog.warn("WakeLockManager", "PowerManager is null, therefore not creating the WakeLock.")
                            return
                        } else {
                            // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU
                            // running while the screen may turn off.
                            val newWakeLock = powerManager.newWakeLock(1, "ExoPlayer:WakeLockManager")
                            holder.secondary = newWakeLock
                            // Without reference counting, one release undoes any number of earlier
                            // acquires, so repeated enables never need matching releases.
                            newWakeLock.setReferenceCounted(false)
                        }
                    }
                }
                // Disabling before any lock exists does nothing; an existing lock is released
                // unless enabled and stayAwake are both true.
                val wakeLock = holder.secondary as PowerManager.WakeLock? ?: return
                if (enabled && stayAwake) {
                    wakeLock.acquire()
                } else {
                    wakeLock.release()
                }
            }
        }

        /**
         * The new map is installed only after every tracked key list retains the same subset from
         * the update as from the current map; a failing entry throws and leaves secondary
         * untouched.
         */
        @JvmStatic
        fun commitMap(holder: VariantHolder, update: MetadataMap) {
            for ((key, value) in HashMap(holder.primary as HashMap<*, *>)) {
                if (key != null) {
                    throw ClassCastException()
                }
                val keys = value as List<*>
                if (retainKeys(update, keys) != retainKeys(holder.secondary as MetadataMap, keys)) {
                    throw NullPointerException()
                }
            }
            holder.secondary = update
        }

        @JvmStatic
        fun create(descriptor: Descriptor): VariantHolder {
            return VariantHolder(0, descriptor, Registry.lookup(descriptor.key))
        }

        /**
         * Example: data {a=1, b=2, c=3} with keys [a, c, x] gives {a=1, c=3}; a listed key that is
         * absent is ignored and the input map is not modified.
         */
        @JvmStatic
        fun retainKeys(metadata: MetadataMap, keys: List<*>): MetadataMap {
            val data = metadata.data
            val copy = HashMap(data)
            val keep = HashSet<Any?>(keys)
            for (key in data.keys) {
                if (!keep.contains(key)) {
                    copy.remove(key)
                }
            }
            return MetadataMap(copy)
        }
    }

    /**
     * Kind 3 passes each value through the mapper on its way to the collector; other kinds filter
     * through the condition wrapper.
     */
    override suspend fun collect(collector: ValueCollector) {
        when (kind) {
            3 -> (primary as ValueFlow).collect(TransformingCollector(collector, secondary as ValueMapper, 2))
            else -> {
                val source = primary as c0_2
                // A new wrapper per call gives this collection its own identity, so an abort owned
                // by any other collector is rethrown.
                val limited = TransformingCollector(secondary as CollectCondition, collector)
                try {
                    source.collect(limited)
                } catch (e: AbortCollection) {
                    // only the abort raised by this collector ends collection quietly
                    if (e.owner !== limited) {
                        throw e
                    }
                }
            }
        }
    }

    /**
     * cacheMatches compares this current index with the one setCacheFile places in primary.
     */
    fun setFile(file: File) {
        secondary = FileIndex(this, file)
    }

    /**
     * Both key size and variant must be present, or building throws instead of producing partial
     * parameters.
     */
    @Throws(GeneralSecurityException::class)
    fun build(): SivKeyParameters {
        if (primary as Int? == null) {
            throw GeneralSecurityException("Key size is not set")
        }
        if ((secondary as SivKeyVariant?) == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        return SivKeyParameters(primary as Int, secondary as SivKeyVariant)
    }

    /**
     * Only 32, 48 or 64 are accepted; anything else throws and keeps any earlier size. Example: 16
     * throws with a message naming 16.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(keySize: Int) {
        if (keySize != 32 && keySize != 48 && keySize != 64) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported",
                    Integer.valueOf(keySize)
                )
            )
        }
        primary = keySize
    }

    /**
     * SparseBooleanArray.get returns false for a key that is absent.
     */
    fun isSet(flag: Int): Boolean {
        return (primary as EventFlags).flags.get(flag)
    }

    override fun get(): Any {
        val context = (primary as AppContextHolder).context
        val component = (secondary as LazyProvider).get() as Component
        val config = BackendConfig(4)
        return BackendFactory(context, component, config)
    }

    /**
     * Runs whatever the task's outcome and drops this handle from the pending set under that set's
     * own lock.
     */
    override fun onComplete(task: Task<Any?>) {
        val pendingTasks = primary as PendingTasks
        val handle = secondary as TaskHandle?
        synchronized(pendingTasks.lock) { pendingTasks.pending.remove(handle) }
    }
    /**
     * Each net outcome records the result with its own tag before notifying; a null callback only
     * skips the notification.
     */
    override fun onSuccess(result: NetResult) {
        ReportTracker.report(secondary as ReportTracker?, result, "Succ")
        val notifyCallback = primary as NotifyCallback?
        notifyCallback?.onFinish()
    }

    override fun onFailure(result: NetResult) {
        ReportTracker.report(secondary as ReportTracker?, result, "Fail")
        val notifyCallback = primary as NotifyCallback?
        notifyCallback?.onFinish()
    }

    override fun onStop(result: NetResult) {
        ReportTracker.report(secondary as ReportTracker?, result, "Stop")
        val notifyCallback = primary as NotifyCallback?
        notifyCallback?.onFinish()
    }
    override fun subscribeVendorParameters(list: ArrayList<String>) {
        (primary as MediaCodec).subscribeToVendorParameters(list)
    }

    override fun unsubscribeVendorParameters(list: ArrayList<String>) {
        (primary as MediaCodec).unsubscribeFromVendorParameters(list)
    }

    override fun setFrameRenderedListener(callback: FrameRenderedCallback, handler: Handler) {
        (primary as MediaCodec).setOnFrameRenderedListener(FrameRenderedForwarder(this, callback, 1), handler)
    }

    override fun setParameters(parameters: Bundle) {
        (primary as MediaCodec).setParameters(parameters)
    }

    override fun setOutputSurface(outputSurface: Surface) {
        (primary as MediaCodec).setOutputSurface(outputSurface)
    }

    override fun flush() {
        (primary as MediaCodec).flush()
    }

    /**
     * A timeout of 0 returns at once, with -1 when no input buffer is free.
     */
    override fun dequeueInputIndex(): Int {
        return (primary as MediaCodec).dequeueInputBuffer(0L)
    }

    /**
     * INFO_OUTPUT_BUFFERS_CHANGED is skipped because buffers are fetched by index; every other
     * value, including format-changed and try-again codes, goes back to the caller.
     */
    override fun dequeueOutputIndex(info: MediaCodec.BufferInfo): Int {
        while (true) {
            val index = (primary as MediaCodec).dequeueOutputBuffer(info, 0L)
            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                continue
            }
            return index
        }
    }

    override fun getInputBuffer(index: Int): ByteBuffer? {
        return (primary as MediaCodec).getInputBuffer(index)
    }

    override fun getOutputBuffer(index: Int): ByteBuffer? {
        return (primary as MediaCodec).getOutputBuffer(index)
    }

    override fun getOutputFormat(): MediaFormat {
        return (primary as MediaCodec).outputFormat
    }

    override fun detachSurface() {
        (primary as MediaCodec).detachOutputSurface()
    }

    override fun queueSecureInput(index: Int, cryptoData: CryptoData, presentationTimeUs: Long, flags: Int) {
        (primary as MediaCodec).queueSecureInputBuffer(index, 0, cryptoData.cryptoInfo, presentationTimeUs, flags)
    }

    override fun queueInput(index: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        (primary as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    /**
     * The codec is stopped only on API 30 through 32; the finally block still unregisters loudness
     * on API 35+ and releases the codec even if stop throws.
     */
    override fun release() {
        val loudnessHelper = secondary as LoudnessHelper?
        val codec = primary as MediaCodec
        try {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= 30) {
                if (sdk < 33) {
                    codec.stop()
                }
            }
        } finally {
            if (Build.VERSION.SDK_INT >= 35 && loudnessHelper != null) {
                loudnessHelper.unregister(codec)
            }
            codec.release()
        }
    }

    override fun setVideoScalingMode(scalingMode: Int) {
        (primary as MediaCodec).setVideoScalingMode(scalingMode)
    }

    override fun releaseOutputAt(index: Int, renderTimeNs: Long) {
        (primary as MediaCodec).releaseOutputBuffer(index, renderTimeNs)
    }

    override fun releaseOutput(index: Int) {
        (primary as MediaCodec).releaseOutputBuffer(index, false)
    }

    fun setCacheFile(file: File) {
        primary = FileIndex(this, file)
    }

    /**
     * Example: cached {a: 10 bytes, t1} against current {a: 10 bytes, t2} returns false because
     * the modification times differ.
     */
    fun cacheMatches(): Boolean {
        val current = secondary as FileIndex?
        if (current != null && (primary as FileIndex?) != null && current.stamps.size == (primary as FileIndex).stamps.size) {
            val cached = primary as FileIndex?
            val currentIndex = secondary as FileIndex?
            if (cached != null) {
                val cachedStamps = cached.stamps
                if (cachedStamps != null && currentIndex != null) {
                    val currentStamps = currentIndex.stamps
                    if (currentStamps != null) {
                        // Checking only cached keys suffices because sizes were already equal, so
                        // any extra current key would leave a cached key missing.
                        for ((key, value) in cachedStamps) {
                            val stamp = value as FileStamp
                            if (currentStamps.containsKey(key as String)) {
                                val other = currentStamps[key] as FileStamp
                                if (stamp.length == other.length && stamp.lastModified == other.lastModified) {
                                    continue
                                }
                            }
                            return false
                        }
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * The whole sequence holds this object's lock so calls cannot interleave on the shared stream
     * and buffer.
     */
    @Throws(IOException::class)
    fun transform(input: ByteArray): ByteArray {
        return synchronized(this) {
            val stream = secondary as CompressingStream
            // Resetting the digest and deflater keeps state from the previous input out of this
            // output.
            stream.digest.reset()
            stream.deflater.reset()
            val target = primary as ReusableByteBuffer
            synchronized(target) {
                // Rewinding to the initial array with count 0 discards the previous output before
                // the header is written.
                target.buffer = target.initialBuffer
                target.count = 0
            }
            val headerStream = secondary as CompressingStream
            headerStream.sink.write(headerStream.header)
            (secondary as CompressingStream).write(input, 0, input.size)
            (secondary as CompressingStream).finishBlock()
            (secondary as CompressingStream).flush()
            val result = primary as ReusableByteBuffer
            // Only count bytes are copied, since the backing array may be larger than what was
            // written.
            synchronized(result) {
                val count = result.count
                val output = ByteArray(count)
                System.arraycopy(result.buffer, 0, output, 0, count)
                output
            }
        }
    }

    /**
     * Kind 5 takes the attachment upload branch, every other kind the user-info branch; false does
     * nothing in either.
     */
    override fun a(success: Boolean) {
        when (kind) {
            5 -> {
                val info = primary as com.dravovik.crashsight.crashreport.common.info.b_2
                if (!success) {
                    return
                }
                // The time is stored before and after deleting the file at info.q; when deletion
                // fails, 6 and a message naming the path are stored instead of logging.
                info.y.o = System.currentTimeMillis()
                if (File(info.q).delete()) {
                    com.dravovik.crashsight.proguard.q_2.c("[attach] upload attach success: %s", secondary as String?)
                } else {
                    val upTime: CrashAttachUpTime = info.y
                    upTime.b = 6
                    upTime.c = "delete cached csZipPath failed:" + info.q
                }
                info.y.p = System.currentTimeMillis()
            }
            else -> if (success) {
                com.dravovik.crashsight.proguard.q_2.c("[UserInfo] Successfully uploaded user info.")
                // One timestamp is taken and given to every bean, so all beans from this upload
                // share it.
                val currentTimeMillis = System.currentTimeMillis()
                for (userInfoBean in primary as List<UserInfoBean>) {
                    userInfoBean.f = currentTimeMillis
                    com.dravovik.crashsight.crashreport.biz.b_2.a(
                        secondary as com.dravovik.crashsight.crashreport.biz.b_2?,
                        userInfoBean,
                        true
                    )
                }
            }
        }
    }
    override fun onSuccess(result: Any?) {
        val authenticationResult = result as BiometricPrompt.AuthenticationResult?
        val callback = primary as AuthResultCallback
        try {
            val storage = secondary as SecureStorage
            // A null authenticationResult makes !! throw, and the catch reports that through
            // onError.
            storage.storageCipher = storage.cipherFactory.createCipher(storage.context, authenticationResult!!.cryptoObject.cipher)
            Log.d("FlutterSecureStorage", "Biometric authentication succeeded")
        } catch (e: Exception) {
            Log.e("FlutterSecureStorage", "Failed to initialize storage cipher after authentication", e)
            callback.onError(e)
            return
        }
        callback.onSuccess(null)
    }
    override fun onError(e: Exception) {
        (primary as AuthResultCallback).onError(e)
    }
    /**
     * Code 0 runs the two restore steps in this order with the context in primary; any other code
     * reports -1 with an empty message.
     */
    override fun callback(code: Int) {
        if (code == 0) {
            PayLog.info("APBaseRestore", "init success")
            CTIBaseRestore.i(secondary as CTIBaseRestore?, primary as Context?)
            CTIBaseRestore.h(secondary as CTIBaseRestore?, primary as Context?)
        } else {
            PayLog.info("APBaseRestore", "init error")
            (secondary as CTIBaseRestore).callbackOut(-1, "")
        }
    }
    /**
     * Bucket names keep their first-registration order; the stored list itself is returned, so
     * entries added to it reach findImplementations.
     */
    @Synchronized
    fun getOrCreateList(bucket: String): List<Any?> {
        if (!(primary as ArrayList<String>).contains(bucket)) {
            (primary as ArrayList<String>).add(bucket)
        }
        var list = (secondary as HashMap<String, MutableList<Any?>>)[bucket]
        if (list == null) {
            list = ArrayList()
            (secondary as HashMap<String, MutableList<Any?>>)[bucket] = list
        }
        return list
    }
    @Synchronized
    fun findImplementations(dataClass: Class<*>, resourceClass: Class<*>): ArrayList<Any?> {
        val result = ArrayList<Any?>()
        val buckets = primary as ArrayList<*>
        val size = buckets.size
        var i = 0
        // Earlier buckets contribute first, so their resource classes lead the result.
        while (i < size) {
            val bucket = buckets[i] as String
            i++
            val entries = (secondary as HashMap<*, *>)[bucket] as List<*>? ?: continue
            for (item in entries) {
                val entry = item as DecoderEntry
                // Example: two entries accepting Object and producing A, queried with resource
                // class A, yield [A] once.
                if (entry.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(entry.resourceClass) && !result.contains(entry.resourceClass)) {
                    result.add(entry.resourceClass)
                }
            }
        }
        return result
    }
    fun postUpdate(update: MetadataUpdate) {
        synchronized(update) {}
        // The update is applied later on the handler's thread; with no handler it is dropped.
        val handler = primary as Handler?
        if (handler != null) {
            handler.post(UpdateRunnable(0, this, update))
        }
    }

    /**
     * Events go out in arrival order, then the queue is emptied; with no sink the queue is kept
     * for a later call.
     */
    fun flushPendingEvents() {
        val pending = secondary as ArrayList<Any?>
        if ((primary as VideoEventSink?) == null) {
            return
        }
        val size = pending.size
        var i = 0
        while (i < size) {
            val item = pending[i]
            i++
            if (item is VideoErrorEvent) {
                (primary as VideoEventSink).sink.error("VideoError", item.message, null)
                continue
            }
            (primary as VideoEventSink).sink.success(item as VideoEvent)
        }
        pending.clear()
    }

    /**
     * Visits indexes from fromIndex toward toIndex, exclusive; a flags value of 0 skips that
     * check, and a child passing preferredFlags is returned at once.
     */
    fun findViewWithinBounds(fromIndex: Int, toIndex: Int, preferredFlags: Int, acceptableFlags: Int): View? {
        val boundFlags = secondary as i1_2
        val callback = primary as l0_2
        val parentStart = callback.d()
        val parentEnd = callback.c()
        // Example: fromIndex 5, toIndex 0 visits 5, 4, 3, 2, 1; equal indexes visit nothing and
        // return null.
        val step = if (toIndex > fromIndex) 1 else -1
        var acceptableMatch: View? = null
        var i = fromIndex
        while (i != toIndex) {
            val child = when (callback.a) {
                0 -> callback.b.t(i)
                else -> callback.b.t(i)
            }
            val childStart = callback.b(child)
            val childEnd = callback.a(child)
            boundFlags.b = parentStart
            boundFlags.c = parentEnd
            boundFlags.d = childStart
            boundFlags.e = childEnd
            if (preferredFlags != 0) {
                boundFlags.a = preferredFlags
                if (boundFlags.a()) {
                    return child
                }
            }
            if (acceptableFlags != 0) {
                boundFlags.a = acceptableFlags
                if (boundFlags.a()) {
                    // Later matches overwrite earlier ones, so the last acceptable child in scan
                    // order wins.
                    acceptableMatch = child
                }
            }
            i += step
        }
        return acceptableMatch
    }

    /**
     * One check on the view with the fixed value 24579, sharing boundFlags with
     * findViewWithinBounds.
     */
    fun isViewFullyVisible(view: View): Boolean {
        val boundFlags = secondary as i1_2
        val callback = primary as l0_2
        val parentStart = callback.d()
        val parentEnd = callback.c()
        val childStart = callback.b(view)
        val childEnd = callback.a(view)
        boundFlags.b = parentStart
        boundFlags.c = parentEnd
        boundFlags.d = childStart
        boundFlags.e = childEnd
        boundFlags.a = 24579
        return boundFlags.a()
    }
    /**
     * Scans up to 20000 bytes of pack headers for the clock reference nearest the target;
     * -9223372036854775807 marks a missing timestamp here and in readScr's result.
     */
    override fun findTargetPosition(input: ParserInput, targetTimestamp: Long): SeekResult {
        val position = input.getPosition()
        // Near the end of input the window shrinks to the remaining bytes; toInt holds because the
        // value is at most 20000.
        val bytesToSearch = Math.min(20000L, input.getLength() - position).toInt()
        val scanner = secondary as ByteScanner
        scanner.reset(bytesToSearch)
        input.peekFully(scanner.data, 0, bytesToSearch)
        // Offsets are relative to position: lastPackStart is the scanner offset just after the
        // last usable clock reference, lastPackEnd where the last pack was left.
        var lastPackEnd = -1
        var lastPackStart = -1
        var lastTimestamp = -9223372036854775807L
        while (scanner.bytesLeft() >= 4) {
            // 442 is the pack start code
            if (BytePeek.peekInt(scanner.data, scanner.position) != 442) {
                scanner.skipBytes(1)
                continue
            }
            scanner.skipBytes(4)
            val scr = PsTimestampReader.readScr(scanner)
            if (scr != -9223372036854775807L) {
                val timestamp = (primary as PtsConverter).adjust(scr)
                // With no earlier timestamp, the -1 result carries this one; otherwise the seek
                // targets the last pack below the target.
                if (timestamp > targetTimestamp) {
                    if (lastTimestamp == -9223372036854775807L) {
                        return SeekResult(-1, timestamp, position)
                    }
                    return SeekResult(0, -9223372036854775807L, position + lastPackStart)
                }
                // Example: target 500000, timestamp 450000 gives 550000, which exceeds the target,
                // so the current offset is returned.
                if (timestamp + 100000L > targetTimestamp) {
                    return SeekResult(0, -9223372036854775807L, position + scanner.position)
                }
                lastPackStart = scanner.position
                lastTimestamp = timestamp
            }
            val limit = scanner.limit
            run skipPack@{
                // Every step checks bytes left first; a truncated pack jumps to the limit, which
                // ends the outer loop.
                if (scanner.bytesLeft() < 10) {
                    scanner.moveTo(limit)
                    return@skipPack
                }
                scanner.skipBytes(9)
                // Only the low three bits count, so at most 7 stuffing bytes are skipped.
                val stuffingLength = scanner.readUnsignedByte() and 7
                if (scanner.bytesLeft() < stuffingLength) {
                    scanner.moveTo(limit)
                    return@skipPack
                }
                scanner.skipBytes(stuffingLength)
                if (scanner.bytesLeft() < 4) {
                    scanner.moveTo(limit)
                    return@skipPack
                }
                // 443 is the system header start code
                if (BytePeek.peekInt(scanner.data, scanner.position) == 443) {
                    scanner.skipBytes(4)
                    val headerLength = scanner.readUnsignedShort()
                    if (scanner.bytesLeft() < headerLength) {
                        scanner.moveTo(limit)
                        return@skipPack
                    }
                    scanner.skipBytes(headerLength)
                }
                // Skips following packets, each a start code plus a two-byte length, until a new
                // pack, 441, or a value whose upper three bytes are not 0x000001.
                while (scanner.bytesLeft() >= 4) {
                    val startCode = BytePeek.peekInt(scanner.data, scanner.position)
                    if (startCode == 442 || startCode == 441 || (startCode ushr 8) != 1) {
                        break
                    }
                    scanner.skipBytes(4)
                    if (scanner.bytesLeft() < 2) {
                        scanner.moveTo(limit)
                        break
                    }
                    val packetLength = scanner.readUnsignedShort()
                    // A length past the window clamps to the limit instead of overrunning.
                    scanner.moveTo(Math.min(scanner.limit, scanner.position + packetLength))
                }
            }
            lastPackEnd = scanner.position
        }
        // The -2 result gives the last timestamp seen and the offset where its pack ended.
        if (lastTimestamp != -9223372036854775807L) {
            return SeekResult(-2, lastTimestamp, position + lastPackEnd)
        }
        return SeekResult.NOT_FOUND
    }

    /**
     * Level by primary's ordinal: 1 warn, 2 error, 3 debug, anything else info.
     */
    override fun execute() {
        val message = secondary as String
        when ((primary as com.pelronix.embedded.PxLogLevel).ordinal) {
            1 -> Log.w(PxLog.gStrLogTag, message)
            2 -> Log.e(PxLog.gStrLogTag, message)
            3 -> Log.d(PxLog.gStrLogTag, message)
            else -> Log.i(PxLog.gStrLogTag, message)
        }
    }

    /**
     * Loading runs under the flag's monitor, one thread at a time; after a ClassNotFoundException
     * every later call returns null without asking again, while other load errors are rethrown
     * wrapped.
     */
    fun createExtractor(vararg args: Any?): ContainerParser? {
        val constructor: Constructor<*>? = synchronized(secondary as AtomicBoolean) {
            if (!(secondary as AtomicBoolean).get()) {
                try {
                    (primary as ExtensionLoader).loadConstructor()
                } catch (e: ClassNotFoundException) {
                    (secondary as AtomicBoolean).set(true)
                    null
                } catch (e: Exception) {
                    throw RuntimeException("Error instantiating extension", e)
                }
            } else {
                null
            }
        }
        if (constructor == null) {
            return null
        }
        return try {
            // Instantiation runs outside the lock; any failure, including a mismatched argument
            // list, becomes IllegalStateException.
            constructor.newInstance(*args) as ContainerParser
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    /**
     * The shared empty array replaces the last search window so it is no longer held.
     */
    override fun clearBuffer() {
        val scanner = secondary as ByteScanner
        val empty = ByteUtils.EMPTY_BYTES
        scanner.setData(empty, empty.size)
    }

    override fun toString(): String {
        return when (kind) {
            17 -> "Factory[type=" + (primary as Class<*>).name + ",adapter=" + secondary + "]"
            15 -> "Bounds{lower=" + primary + " upper=" + secondary + "}"
            23 -> "" + primary + ", " + secondary
            // Example: a target of class Req after addParam(3, "size") and addParam("x", "id")
            // prints "Req{size=3, id=x}".
            22 -> {
                val sb = StringBuilder(100)
                sb.append(secondary!!.javaClass.simpleName)
                sb.append('{')
                val values = primary as ArrayList<Any?>
                val size = values.size
                for (i in 0 until size) {
                    sb.append(values.get(i) as String?)
                    if (i < size - 1) {
                        sb.append(", ")
                    }
                }
                sb.append('}')
                sb.toString()
            }
            else -> super.toString()
        }
    }
}
