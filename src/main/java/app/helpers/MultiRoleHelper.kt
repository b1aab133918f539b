/*
 * Bundles many unrelated helpers into one class whose three untyped slots, primary, secondary and
 * tertiary, are filled differently by each constructor, with kind recording which constructor ran.
 * Each method casts those slots to the types its role expects, so a method only works on an
 * instance built by the matching constructor. For example, the SharedPreferences methods need the
 * messenger constructor, the RecyclerView child bookkeeping needs the d0_2 constructor, and
 * keystore wrap and unwrap need the Context plus StorageConfig constructor. A few methods, such as
 * decodeBitmap, getImageType, onSuccess, onFailure and toString, branch on kind to serve several
 * roles. The companion object holds static helpers for one shared preferences file, guarded by a
 * class-wide lock.
 */
package app.helpers

import android.app.Activity
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ParcelFileDescriptor
import android.os.PersistableBundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.n0_2
import androidx.lifecycle.r0
import androidx.lifecycle.u0
import androidx.lifecycle.v0_2
import androidx.lifecycle.x0_2
import androidx.lifecycle.z0_2
import androidx.recyclerview.widget.RecyclerViewInternals as RecyclerView
import androidx.recyclerview.widget.c_2
import androidx.recyclerview.widget.d0_2
import animated.AnimatedDrawable
import audio.AudioTrackHolder
import app.rtsp.dispatch.ArrayPool as BytePool
import audio.SilenceSkipper
import audio.StreamEventCallback
import bitmaps.BitmapHolder
import imagestream.RewindableStream as RewindableInputStream
import buffers.ArgChecks
import buffers.BufferUtil
import buffers.ResettableStream
import checks.Checks
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.data.i_2
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.play_billing.v4_2
import com.tencent.smtt.sdk.b0_2
import app.util.CommonUtils2 as CommonUtils
import convert.BitmapConverter
import crypto.CryptoUtil
import datasource.DataReader
import datastore.PreferenceKey
import daylight.DaylightState
import encoding.EncodeFailedException
import encoding.ValueEncoder
import eventstore.EventStore
import eventstore.SqlEventStore
import extraction.CompletionCallback
import extraction.ContextHelper
import extraction.ExtractorSink
import extraction.SimpleNameFunction
import extraction.UnrecognizedStreamException
import extractor.ExtractorFactory
import extractor.StreamExtractor
import extractor.StreamInput
import extras.ExtrasBase
import extras.MutableExtras
import extras.NoExtras
import factory.ObjectFactory
import flow.ValueCollector
import flow.ValueFlow
import geometry.InsetValues
import holders.ValueHolder
import immutables.CollectionChecks
import immutables.FrozenList
import immutables.LayoutCallbackHolder
import immutables.ListBuilder
import insets.InsetsAnimation
import insets.InsetsSnapshot
import insetsanim.InsetsAnimationEntry
import insetsanim.InsetsAnimationHost
import insetsanim.SideAnimator
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugins.urllauncher.WebViewActivity
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.Charset
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.spec.AlgorithmParameterSpec
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Random
import java.util.WeakHashMap
import java.util.concurrent.locks.ReentrantLock
import java.util.zip.Adler32
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import javax.security.auth.x500.X500Principal
import text.Joiner
import json.JsonAdapter
import keyseed.SeedHolder
import layout.LayoutListeners
import listcodec.ListEncoder
import app.imageload.ImageTypeParser as HeaderParser
import loading.LoadOptions
import metrics.MetricsPayload
import player.DeviceIdListener
import player.HandlerExecutor
import player.LoaderRef
import player.LoaderRegistry
import player.PlayerCore
import playback.LoaderKey
import pooling.BitmapCache
import prefs.MappingCollector
import prefs.PreferenceValues
import prefs.PreferencesApiSetup
import prefs.PreferencesAsyncApi
import prefs.PreferencesOptions
import prefs.StringListLookupType
import prefs.StringListResult
import transform.ValueMapper
import priorities.PriorityMapping
import protoenc.ProtoEncoderContext
import requests.LoadRequest
import resources.HeldResource
import runtime.AudioStage
import runtime.SonicStage
import runtime.StageFormat
import runtime.TransportLog
import scheduling.ConfigValue
import scheduling.JobFlag
import scheduling.SchedulerConfig
import securestorage.KeyCipherStore
import securestorage.MigrationSession
import extraction.CompletionCallback as ResultCallback
import securestorage.SecureStorage
import securestorage.StorageConfig
import signin.SignInSettings
import streams.ByteBufferStream
import transcode.DrawableConverter
import transcode.ResourceConverter
import transport.UploadContext
import urllaunch.BrowserOptions
import urllaunch.LaunchApi
import urllaunch.NoActivityException
import urllaunch.TabOptions
import util.HandlerUtil
import windowlayout.LayoutState
import provide.ObjectProvider
import ciphers.KeyWrapper

open class MultiRoleHelper : PreferencesAsyncApi, ValueFlow, LaunchApi, ObjectFactory, KeyCipherStore, KeyWrapper,
    ResourceConverter {

    /**
     * Records which constructor built the instance, and the kind-switching methods use it to
     * choose how to read the slots. Kinds 10, 12 and 22 are only reached through the general
     * constructors that take kind as an argument. Kind 14 and any other kind fall into the else
     * branches of decodeBitmap and getImageType.
     */
    @JvmField
    var kind: Int = 0

    /**
     * First untyped slot. Its type depends on kind: a z0_2 store, a Context, the keystore alias
     * String, a keyed string map and so on. Every method casts it without checking, so an instance
     * of the wrong kind throws ClassCastException, or throws when the slot is null.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second untyped slot, read under the same per-kind layout as primary. In several roles it
     * carries the collaborator the methods call into, such as the Context, the c_2, the lock or
     * the chosen extractor.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Third untyped slot. Some roles leave it null until a method fills it, as openExtractor does
     * with the current input and openLogFile with the open file.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Sets kind 27 and leaves all three slots null, so any method that casts a slot throws on such
     * an instance unless the fields are assigned directly.
     */
    constructor() {
        kind = 27
    }

    /**
     * Any mode other than 1 creates three empty HashMaps. The store, lookup and clearStoredKeys
     * methods key these maps by first_second. Mode 1 leaves every slot null, and those methods
     * then throw on the cast.
     */
    constructor(mode: Int) {
        kind = 0
        val map: HashMap<Any?, Any?>?
        if (mode != 1) {
            primary = HashMap<Any?, Any?>()
            secondary = HashMap<Any?, Any?>()
            map = HashMap()
        } else {
            map = null
            primary = null
            secondary = null
        }
        tertiary = map
    }

    /**
     * Stores every slot exactly as given. The Boolean is not read and only separates this
     * signature from the four-argument form that takes kind last.
     */
    constructor(kind: Int, tertiary: Any?, primary: Any?, secondary: Any?, unused: Boolean) {
        this.kind = kind
        this.tertiary = tertiary
        this.primary = primary
        this.secondary = secondary
    }

    constructor(secondary: v4_2?, tertiary: v4_2?, primary: Any?) {
        kind = 8
        this.secondary = secondary
        this.tertiary = tertiary
        this.primary = primary
    }

    /**
     * General constructor with kind last. get() uses it with kind 15 to lay out Context, event
     * store and SchedulerConfig, the order scheduleUpload casts them back in. scheduleUpload also
     * requires the event store to be a SqlEventStore.
     */
    constructor(primary: Any?, secondary: Any?, tertiary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
        this.tertiary = tertiary
    }

    /**
     * Kind 7 keeps the name in primary and one e0_2 in both secondary and tertiary. toString for
     * kind 7 starts at that node's b and prints each node's a inside name{...}.
     */
    constructor(name: String?) {
        kind = 7
        val head = com.google.android.gms.internal.play_billing.e0_2()
        secondary = head
        tertiary = head
        primary = name
    }

    /**
     * Primary becomes an unmodifiable copy of the scopes, or an empty set when scopes is null.
     * optionalApis is the empty map, so its iterator has no element and the ClassCastException
     * branch is never entered.
     */
    constructor(accountName: String?, clientName: String?, scopes: Set<*>?) {
        kind = 28
        val scopeSet: Set<*> = if (scopes == null) Collections.EMPTY_SET else Collections.unmodifiableSet(scopes)
        val optionalApis: Map<*, *> = Collections.EMPTY_MAP
        secondary = clientName
        tertiary = SignInSettings.defaults
        val allScopes = HashSet<Any?>(scopeSet)
        val iterator = optionalApis.values.iterator()
        if (iterator.hasNext()) {
            iterator.next()!!.javaClass
            throw ClassCastException()
        }
        primary = Collections.unmodifiableSet(allScopes)
    }

    /**
     * Kind 16 holds the keystore alias in primary and makes sure an RSA key pair exists under it
     * in the Android keystore. A new pair is generated only when the key or its certificate is
     * missing. Keystore and generator exceptions propagate out of the constructor, so no instance
     * is built when generation fails.
     */
    constructor(context: Context, config: StorageConfig) {
        kind = 16
        secondary = context
        tertiary = config
        // Secondary and tertiary must already be set because buildKeyAlias reads both. The alias
        // must also be in primary before generation, because buildKeySpec reads it from there.
        val alias = buildKeyAlias()
        primary = alias
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val key = keyStore.getKey(alias, null)
        val certificate = keyStore.getCertificate(alias)
        if (key == null || certificate == null) {
            // The caller's default locale is saved so that the finally block restores it whether
            // or not generation throws.
            val locale = Locale.getDefault()
            try {
                // Key generation needs an English locale on some devices
                applyLocale(Locale.ENGLISH)
                val start = Calendar.getInstance()
                val end = Calendar.getInstance()
                // The certificate validity ends 25 years after the moment held in start, for
                // example from the current date in one year to the same date 25 years later.
                end.add(Calendar.YEAR, 25)
                val generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
                generator.initialize(buildKeySpec(start, end))
                generator.generateKeyPair()
            } finally {
                applyLocale(locale)
            }
        }
    }

    /**
     * Backs getViewModel. The store's field a is read as the key-to-model map, the factory creates
     * missing models, and tertiary holds the extras copied into every creation request.
     */
    constructor(store: z0_2, factory: x0_2, defaultCreationExtras: ExtrasBase) {
        kind = 2
        primary = store
        secondary = factory
        tertiary = defaultCreationExtras
    }

    /**
     * Backs the RecyclerView child methods. Primary's field a is the RecyclerView, the new c_2 is
     * called with every converted position, and tertiary is the list of views currently hidden.
     */
    constructor(callback: d0_2) {
        kind = 3
        primary = callback
        secondary = c_2()
        tertiary = ArrayList<View>()
    }

    constructor(context: Context) {
        kind = 6
        val helper = ContextHelper(context, 1)
        primary = context
        secondary = helper
    }

    /**
     * Same as the three-argument form, with NoExtras.instance as the default creation extras.
     */
    constructor(store: z0_2, factory: x0_2) : this(store, factory, NoExtras.instance)

    /**
     * Only the factory is set here. Secondary, the chosen extractor, and tertiary, the current
     * input, start null and are filled by openExtractor, so getCurrentPosition gives -1 until
     * then.
     */
    constructor(factory: ExtractorFactory) {
        kind = 1
        primary = factory
    }

    /**
     * Tertiary starts with a fresh DaylightState, next to the context and the location manager.
     */
    constructor(context: Context, locationManager: LocationManager) {
        kind = 19
        tertiary = DaylightState()
        primary = context
        secondary = locationManager
    }

    /**
     * Builds the stage array from the caller's stages in order, then a SilenceSkipper, then a
     * SonicStage, so the array is two longer than the input. For example, three stages give an
     * array of five with the skipper at index 3 and the sonic stage at 4. Secondary and tertiary
     * keep direct references to the two appended stages.
     */
    constructor(stages: Array<AudioStage>) {
        kind = 26
        val silenceSkipper = SilenceSkipper()
        val sonic = SonicStage()
        // The sonic stage starts neutral, with speed and pitch 1.0, every format NOT_SET and
        // pending output rate -1.
        sonic.speed = 1.0f
        sonic.pitch = 1.0f
        val notSet = StageFormat.NOT_SET
        sonic.pendingInputFormat = notSet
        sonic.pendingOutputFormat = notSet
        sonic.inputFormat = notSet
        sonic.outputFormat = notSet
        sonic.buffer = AudioStage.emptyBuffer
        // Input and output buffers start as the same shared empty buffer.
        sonic.outputBuffer = sonic.buffer
        sonic.pendingOutputSampleRate = -1
        val allStages = arrayOfNulls<AudioStage>(stages.size + 2)
        primary = allStages
        System.arraycopy(stages, 0, allStages, 0, stages.size)
        secondary = silenceSkipper
        tertiary = sonic
        allStages[stages.size] = silenceSkipper
        allStages[stages.size + 1] = sonic
    }

    /**
     * Kind 13 is the stream-backed image source. Primary wraps stream and pool in an i_2,
     * secondary is the pool and tertiary the parsers, which is the layout decodeBitmap and
     * getImageType read for kind 13. Each argument is null-checked before it is stored.
     */
    constructor(stream: ResettableStream, parsers: ArrayList<HeaderParser>, pool: BytePool) {
        kind = 13
        ArgChecks.checkNotNull(pool, "Argument must not be null")
        secondary = pool
        ArgChecks.checkNotNull(parsers, "Argument must not be null")
        tertiary = parsers
        primary = i_2(stream, pool)
    }

    /**
     * Kind 14 is the file-descriptor image source. Its slot layout differs from kind 13, with the
     * pool in primary, the parsers in secondary and the i_2 in tertiary. It is the layout that the
     * else branches of decodeBitmap and getImageType expect.
     */
    constructor(descriptor: ParcelFileDescriptor, parsers: ArrayList<HeaderParser>, pool: BytePool) {
        kind = 14
        ArgChecks.checkNotNull(pool, "Argument must not be null")
        primary = pool
        ArgChecks.checkNotNull(parsers, "Argument must not be null")
        secondary = parsers
        tertiary = i_2(descriptor)
    }

    /**
     * Registers this object as the handler for the shared_preferences API. A setup exception is
     * only logged, so the constructor still completes and the preference methods can be called
     * directly.
     */
    constructor(messenger: BinaryMessenger, context: Context, listEncoder: ListEncoder) {
        kind = 4
        primary = messenger
        secondary = context
        tertiary = listEncoder
        try {
            PreferencesApiSetup.setUp(messenger, this, "shared_preferences")
        } catch (e: Exception) {
            Log.e("SharedPreferencesPlugin", "Received exception while setting up SharedPreferencesBackend", e)
        }
    }

    /**
     * Tertiary is the host whose animations list the inset callbacks update. Secondary maps a
     * running InsetsAnimation to the side bits that handleAnimationProgress reads.
     */
    constructor(host: InsetsAnimationHost) {
        kind = 24
        tertiary = host
        secondary = HashMap<InsetsAnimation, Int>()
    }

    /**
     * The lock guards the per-activity map of last layouts. Because it is a WeakHashMap, an
     * activity's entry goes away once that activity is no longer strongly reachable.
     */
    constructor(callbackInterface: LayoutCallbackHolder) {
        kind = 23
        primary = callbackInterface
        secondary = ReentrantLock()
        tertiary = WeakHashMap<Activity, LayoutState>()
    }

    /**
     * Creates a handler and registers a StreamEventCallback built with this object on the track,
     * through a HandlerExecutor made from that handler. The handler and the callback stay in
     * primary and secondary.
     */
    constructor(trackHolder: AudioTrackHolder) {
        kind = 25
        tertiary = trackHolder
        val handler = HandlerUtil.createHandler(null) as Handler
        primary = handler
        val callback = StreamEventCallback(this)
        secondary = callback
        trackHolder.audioTrack.registerStreamEventCallback(HandlerExecutor(handler, 1), callback)
    }

    /**
     * Primary maps each request to the loader key it holds. releaseLoader removes that entry and
     * lowers the reference count of the loader registered under the key.
     */
    constructor(registry: LoaderRegistry, loaderKey: LoaderKey) {
        kind = 20
        tertiary = registry
        primary = HashMap<LoadRequest, LoaderKey>()
        secondary = loaderKey
    }

    /**
     * Keeps only a WeakReference to the context. The DeviceIdListener built with this object is
     * registered through an executor whose handler comes from the player's clock on the player's
     * looper.
     */
    constructor(player: PlayerCore, context: Context) {
        kind = 21
        tertiary = player
        primary = WeakReference(context)
        val listener = DeviceIdListener(this)
        secondary = listener
        val handler = player.clock.createHandler(player.looper, null)
        context.registerDeviceIdChangeListener(HandlerExecutor(handler, 0), listener)
    }

    /**
     * Subscribes to the flow in primary and hands it a MappingCollector built from the downstream
     * collector, the key in secondary and the mapper in tertiary.
     */
    override suspend fun collect(collector: ValueCollector) {
        (primary as ValueFlow).collect(
            MappingCollector(collector, secondary as PreferenceKey, tertiary as ValueMapper)
        )
    }

    /**
     * Reads tertiary under the key first_second, the same key format the store methods write. An
     * empty or null part, a missing entry, or an empty stored value all give "". For example,
     * first a and second b read the key a_b.
     */
    fun lookupKeyValue(first: String?, second: String?): String {
        if (TextUtils.isEmpty(first)) return ""

        if (TextUtils.isEmpty(second)) return ""

        val k = first + "_" + second
        val result = (tertiary as HashMap<String, String>)[k]

        if (TextUtils.isEmpty(result)) return ""

        return result!!
    }

    /**
     * Same rules as lookupKeyValue, applied to the map in secondary.
     */
    fun lookupSecondaryValue(first: String?, second: String?): String {
        if (TextUtils.isEmpty(first)) return ""

        if (TextUtils.isEmpty(second)) return ""

        val k = first + "_" + second
        val result = (secondary as HashMap<String, String>)[k]

        if (TextUtils.isEmpty(result)) return ""

        return result!!
    }

    /**
     * Same key against primary. Only a missing entry maps to "", and storePrimaryValue never
     * stores an empty value.
     */
    fun lookupValueB(first: String?, second: String?): String {
        if (TextUtils.isEmpty(first)) return ""

        if (TextUtils.isEmpty(second)) return ""

        val k = first + "_" + second
        return (primary as HashMap<String, String>)[k] ?: return ""
    }

    /**
     * Writes nothing when any part is empty or null, so an empty value never clears an existing
     * entry. clearStoredKeys is what removes a key.
     */
    fun storeTertiaryValue(first: String?, second: String?, value: String?) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second) || TextUtils.isEmpty(value)) {
            return
        }

        val key = first + "_" + second
        (tertiary as HashMap<String, String?>)[key] = value
    }

    fun storeSecondaryValue(first: String?, second: String?, value: String?) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second) || TextUtils.isEmpty(value)) {
            return
        }

        val key = first + "_" + second
        (secondary as HashMap<String, String?>)[key] = value
    }

    fun storePrimaryValue(first: String?, second: String?, value: String?) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second) || TextUtils.isEmpty(value)) {
            return
        }

        val key = first + "_" + second
        (primary as HashMap<String, String?>)[key] = value
    }

    /**
     * The alias is the package name, a fixed marker, then the config's suffix. It must come out
     * identical on every run, because deleteKey, wrap and unwrap find the key pair only through
     * this alias in primary.
     */
    fun buildKeyAlias(): String {
        return (secondary as Context).packageName + ".FlutterSecureStoragePluginKey" + (tertiary as StorageConfig).getKeySuffix()
    }

    /**
     * Converts an index that skips hidden children to a real position, calls J on the c_2 with it,
     * then calls RecyclerView.b on that position. If the holder is already flagged temporarily
     * detached and not ignored, IllegalArgumentException is thrown before flag 256 is added. When
     * convertPosition gives -1, getChildAt returns null and the holder checks are skipped.
     */
    fun detachChildAt(index: Int) {
        val offsetPosition = convertPosition(index)
        (secondary as c_2).J(offsetPosition)
        val recyclerView = (primary as d0_2).a
        val child = recyclerView!!.getChildAt(offsetPosition)
        if (child != null) {
            val vh = RecyclerView.E(child)
            if (vh != null) {
                if (vh.isTmpDetached() && !vh.shouldIgnore()) {
                    throw IllegalArgumentException(
                        "called detach on an already detached child " + vh + recyclerView.v()
                    )
                }
                vh.addFlags(256)
            }
        }
        RecyclerView.b(recyclerView, offsetPosition)
    }

    /**
     * A null file name selects the default file, the package name plus _preferences. Otherwise the
     * named file is used, and both are opened in private mode. Secondary must be a Context, as the
     * messenger constructor leaves it.
     */
    fun getPreferences(options: PreferencesOptions): SharedPreferences {
        val context = secondary as Context
        val fileName = options.fileName
        if (fileName == null) {
            return context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    /**
     * Kind 12 rewinds the ByteBuffer in primary and decodes through a stream over it. Kind 13
     * first resets the rewindable stream inside the i_2, so bytes already read by a header check
     * are read again. Every other kind decodes from the file descriptor of what e() returns on the
     * i_2 in tertiary.
     */
    fun decodeBitmap(options: BitmapFactory.Options): Bitmap? {
        return when (kind) {
            12 -> {
                val buffer = BufferUtil.rewind(primary as ByteBuffer)
                BitmapFactory.decodeStream(ByteBufferStream(buffer), null, options)
            }
            13 -> {
                val stream = (primary as i_2).b as RewindableInputStream
                stream.reset()
                BitmapFactory.decodeStream(stream, null, options)
            }
            else -> BitmapFactory.decodeFileDescriptor((tertiary as i_2).e().fileDescriptor, null, options)
        }
    }

    /**
     * Looks up the encoder registered for MetricsPayload in the primary map. It runs that encoder
     * with a ProtoEncoderContext over the stream that also carries the secondary map and the
     * encoder in tertiary. With no registered encoder, EncodeFailedException is thrown before
     * anything is written.
     */
    @Throws(IOException::class)
    fun encode(payload: MetricsPayload, stream: ByteArrayOutputStream) {
        val encoders = primary as HashMap<Class<*>, ValueEncoder<*>>
        val context = ProtoEncoderContext(
            stream,
            encoders,
            secondary as HashMap<Class<*>, ValueEncoder<*>>,
            tertiary as ValueEncoder<Any?>
        )
        val encoder = encoders[MetricsPayload::class.java] as ValueEncoder<Any?>?
            ?: throw EncodeFailedException("No encoder for " + MetricsPayload::class.java.toString())
        encoder.encode(payload, context)
    }

    /**
     * A cached model under key is returned only if it is an instance of modelClass, and a null
     * entry never is. When the factory is an r0 with non-null d, n0_2.a runs on the model with e
     * and d first. Otherwise a new model is created from the default extras plus the key under
     * v0_2.b. If b throws AbstractMethodError, a is used instead. The new model replaces the old
     * one under the key, and b() is called on the replaced model.
     */
    fun getViewModel(modelClass: Class<*>, key: String): u0 {
        val factory = secondary as x0_2
        val store = primary as z0_2
        val viewModels = store.a
        val viewModel = viewModels[key] as u0?
        if (modelClass.isInstance(viewModel)) {
            val requeryFactory = if (factory is r0) factory else null
            if (requeryFactory != null) {
                val lifecycle = requeryFactory.d
                if (lifecycle != null) {
                    val registry = requeryFactory.e
                    n0_2.a(viewModel!!, registry!!, lifecycle)
                }
            }
            return viewModel as u0
        }
        val extras = MutableExtras(tertiary as ExtrasBase)
        extras.put(v0_2.b, key)
        val created: u0 = try {
            factory.b(modelClass, extras)
        } catch (e: AbstractMethodError) {
            factory.a(modelClass)
        }
        val previous = viewModels.put(key, created) as u0?
        previous?.b()
        return created
    }

    fun addChildView(child: View, index: Int, hidden: Boolean) {
        val view = (primary as d0_2).a
        // A negative index means the end, which is the current child count. Any other index is
        // treated as skipping hidden children and converted to a real position.
        val offsetPosition = if (index < 0) view!!.childCount else convertPosition(index)
        (secondary as c_2).I(offsetPosition, hidden)
        if (hidden) {
            hideView(child)
        }
        view!!.addView(child, offsetPosition)
        val vh = RecyclerView.E(child)
        val adapter = view.l
        // The attached callback runs only when the RecyclerView's l and the child's holder both
        // exist.
        if (adapter != null && vh != null) {
            adapter.onViewAttachedToWindow(vh.holder)
        }
    }

    /**
     * Uses the same position rule as addChildView, but for a view that already has a holder. That
     * holder must be temporarily detached or ignored, else IllegalArgumentException is thrown. The
     * detach flag is cleared before RecyclerView.a receives the view, position and layout params.
     */
    fun attachView(view: View, index: Int, layoutParams: ViewGroup.LayoutParams?, hidden: Boolean) {
        val recyclerView = (primary as d0_2).a
        val offset = if (index < 0) recyclerView!!.childCount else convertPosition(index)
        (secondary as c_2).I(offset, hidden)

        if (hidden) {
            hideView(view)
        }

        val vh = RecyclerView.E(view)
        if (vh != null) {
            if (!vh.isTmpDetached() && !vh.shouldIgnore()) {
                throw IllegalArgumentException(
                    "Called attach on a child which is not detached: " + vh + recyclerView!!.v()
                )
            }
            vh.clearTmpDetachFlag()
        }

        RecyclerView.a(recyclerView, view, offset, layoutParams)
    }

    /**
     * Builds text from parallel lists: primary holds the literal pieces, secondary a code per
     * placeholder and tertiary a format per placeholder. For each code j it appends piece j, then
     * code 1 adds a, 2 the transferred count, 3 the number i and 4 the total, each formatted in
     * Locale.US; other codes add nothing. Primary needs one more piece than there are codes. For
     * example, pieces "Got ", " of ", "" with codes 2, 4, formats %d, transferred 5 and total 9
     * give "Got 5 of 9".
     */
    fun formatMessage(i: Int, transferred: Long, total: Long, a: String?): String {
        val x = primary as ArrayList<String>
        val y = tertiary as ArrayList<String>
        val z = secondary as ArrayList<Int>

        val sb = StringBuilder()

        for (j in 0 until z.size) {
            sb.append(x[j])

            when (z[j]) {
                1 -> {
                    sb.append(a)
                }
                2 -> {
                    sb.append(String.format(Locale.US, y[j], transferred))
                }
                3 -> {
                    sb.append(String.format(Locale.US, y[j], i))
                }
                4 -> {
                    sb.append(String.format(Locale.US, y[j], total))
                }
            }
        }
        sb.append(x[z.size])

        return sb.toString()
    }

    /**
     * Always null, so wrap and unwrap initialise the cipher without an explicit parameter spec.
     */
    fun getParameterSpec(): AlgorithmParameterSpec? {
        return null
    }

    /**
     * Counts every child of the RecyclerView, hidden ones included.
     */
    fun getChildCount(): Int {
        return (primary as d0_2).a!!.childCount
    }

    /**
     * Leaves out the views in the hidden list. For example, 10 children with 2 hidden give 8.
     */
    fun getVisibleChildCount(): Int {
        return (primary as d0_2).a!!.childCount - (tertiary as ArrayList<*>).size
    }

    /**
     * Takes a real child index with no conversion.
     */
    fun getChildAt(offset: Int): View? {
        return (primary as d0_2).a!!.getChildAt(offset)
    }

    /**
     * Takes an index that skips hidden children. An index that cannot be placed converts to -1,
     * and getChildAt then returns null.
     */
    fun getVisibleChildAt(offset: Int): View? {
        val offsetPosition = convertPosition(offset)
        return (primary as d0_2).a!!.getChildAt(offsetPosition)
    }

    /**
     * Position of the input most recently set by openExtractor, or -1 before there is one.
     */
    fun getCurrentPosition(): Long {
        return (tertiary as StreamInput?)?.position ?: -1L
    }

    /**
     * Kind 12 rewinds the buffer and hands the parsers to the shared helper, while kind 13 resets
     * the stream first. Otherwise each parser in order reads from a fresh stream on the
     * descriptor, and the first type other than UNKNOWN wins. All parsers returning UNKNOWN, or an
     * empty list, gives UNKNOWN.
     */
    @Throws(IOException::class)
    fun getImageType(): ImageHeaderParser.ImageType {
        when (kind) {
            12 -> return CommonUtils.getImageTypeFromBuffer(
                secondary as List<HeaderParser>,
                BufferUtil.rewind(primary as ByteBuffer)
            )
            13 -> {
                val parsers = tertiary as List<HeaderParser>
                val stream = (primary as i_2).b as RewindableInputStream
                stream.reset()
                return CommonUtils.getImageType(parsers, stream, secondary as BytePool)
            }
            else -> {
                val parsers = secondary as List<HeaderParser>
                val rewinder = tertiary as i_2
                val pool = primary as BytePool
                val size = parsers.size
                var index = 0
                while (true) {
                    if (index >= size) {
                        return ImageHeaderParser.ImageType.UNKNOWN
                    }
                    val parser = parsers[index]
                    var stream: RewindableInputStream? = null
                    val type: ImageHeaderParser.ImageType
                    try {
                        // A new FileInputStream is opened on the descriptor from e() for every
                        // parser. The stream is released and e() called again after each parser,
                        // on a throw too, and the exception is rethrown afterwards.
                        stream = RewindableInputStream(FileInputStream(rewinder.e().fileDescriptor), pool)
                        type = parser.getTypeFromStream(stream)
                    } catch (e: Throwable) {
                        stream?.release()
                        rewinder.e()
                        throw e
                    }
                    stream!!.release()
                    rewinder.e()
                    if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                        return type
                    }
                    index++
                }
            }
        }
    }

    /**
     * Only a view actually found in the hidden list has onLeftHiddenState called, so removing an
     * unknown view does nothing.
     */
    fun removeHiddenView(child: View) {
        if ((tertiary as ArrayList<View>).remove(child)) {
            val callback = primary as d0_2
            val vh = RecyclerView.E(child)
            if (vh != null) {
                vh.onLeftHiddenState(callback.a)
            }
        }
    }

    // Maps an index that ignores hidden children to the real child index
    fun convertPosition(index: Int): Int {
        // A negative index gives -1 at once, and so does an index the loop cannot place before the
        // child count runs out.
        val cb = secondary as c_2
        if (index < 0) {
            return -1
        }
        val limit = (primary as d0_2).a!!.childCount
        var i = index
        // Each pass compares index with i minus the value F gives for i, and moves i by the
        // difference. For example, index 3 with F(3) = 1 gives a difference of 1, so i becomes 4.
        // If F(4) is also 1, the difference is 0, and i then steps past every position where H is
        // true.
        while (i < limit) {
            val removedBefore = cb.F(i)
            val diff = index - (i - removedBefore)
            if (diff == 0) {
                while (cb.H(i)) i++
                return i
            }
            i += diff
        }
        return -1
    }

    /**
     * Adds the view to the hidden list without a duplicate check and calls onEnteredHiddenState on
     * its holder. ArrayList.remove drops one occurrence at a time, so a view hidden twice needs
     * two removals.
     */
    fun hideView(child: View) {
        (tertiary as ArrayList<View>).add(child)
        val callback = primary as d0_2
        val vh = RecyclerView.E(child)
        if (vh != null) {
            vh.onEnteredHiddenState(callback.a)
        }
    }

    /**
     * Requires an activity in tertiary, else NoActivityException is thrown. A custom tab is tried
     * only when useCustomTab is set and every header name is accept, content-language,
     * content-type or accept-language. If that tab finds no handling activity, control falls
     * through to WebViewActivity. The result is false only when WebViewActivity cannot be started
     * either.
     */
    fun openUrlInBrowser(
        url: String,
        useCustomTab: Boolean,
        browserOptions: BrowserOptions,
        tabOptions: TabOptions
    ): Boolean {
        if (this.tertiary as Activity? == null) {
            throw NoActivityException()
        }
        val extras = toBundle(browserOptions.headers)
        if (useCustomTab) {
            // Names are lowercased in Locale.US, so Accept and ACCEPT match the same way on every
            // device locale. One other header name disables the custom tab.
            var hasSensitiveHeaders = false
            for (key in browserOptions.headers.keys) {
                when (key.lowercase(Locale.US)) {
                    "accept", "content-language", "content-type", "accept-language" -> {}
                    else -> hasSensitiveHeaders = true
                }
            }
            if (!hasSensitiveHeaders) {
                val parsedUrl = Uri.parse(url)
                val activity = tertiary as Activity
                // The intent in the builder's b gets the title visibility extra, 1 to show and 0
                // to hide. i() returns a holder whose value is the tab intent and whose extra is
                // the Bundle passed to startActivity.
                val builder = b0_2()
                (builder.b as Intent).putExtra(
                    "android.support.customtabs.extra.TITLE_VISIBILITY",
                    if (tabOptions.showTitle) 1 else 0
                )
                val intent: ValueHolder = builder.i()
                val customTabsIntent = intent.value as Intent
                customTabsIntent.putExtra("com.android.browser.headers", extras)
                try {
                    customTabsIntent.data = parsedUrl
                    activity.startActivity(customTabsIntent, intent.extra as Bundle?)
                    return true
                } catch (e: ActivityNotFoundException) {
                    // 此处手动吞异常
                }
            }
        }
        // Fallback path: the URL, the JavaScript and DOM storage switches and the headers go to
        // WebViewActivity as extras.
        val activity = tertiary as Activity
        val intent = Intent(activity, WebViewActivity::class.java)
            .putExtra("url", url)
            .putExtra("enableJavaScript", browserOptions.enableJavaScript)
            .putExtra("enableDomStorage", browserOptions.enableDomStorage)
            .putExtra("com.android.browser.headers", extras);
        try {
            (tertiary as Activity).startActivity(intent);
            return true;
        } catch (e: ActivityNotFoundException) {
            return false;
        }

    }

    @Throws(UnrecognizedStreamException::class)
    fun openExtractor(
        dataReader: DataReader,
        uri: Uri,
        responseHeaders: Map<String, List<String>>,
        position: Long,
        length: Long,
        output: ExtractorSink
    ) {
        // Every call wraps the reader at position for length and makes it the current input. Once
        // an extractor has been chosen, the early return keeps it and skips init, so only the
        // input changes.
        val input = StreamInput(dataReader, position, length)
        tertiary = input
        if (secondary as StreamExtractor? != null) {
            return
        }
        // A single candidate is taken without sniffing. With several, each sniffs in order and the
        // first that accepts is kept.
        val extractors: Array<StreamExtractor> = (primary as ExtractorFactory).createExtractors(uri, responseHeaders)
        CollectionChecks.checkNonNegative(extractors.size, "expectedSize")
        val namesBuilder = ListBuilder(extractors.size)
        if (extractors.size != 1) {
            for (extractor in extractors) {
                // An EOFException while sniffing counts as a rejection, but that extractor is not
                // added to the rejected list. After each candidate, a rejecting sniff must have
                // left the read position at the start, and the peek offset is cleared so the next
                // candidate sniffs from the beginning.
                try {
                    if (extractor.sniff(input)) {
                        secondary = extractor
                        break
                    }
                    namesBuilder.add(extractor.getUnderlying())
                } catch (e: EOFException) {
                } finally {
                    Checks.checkState(secondary as StreamExtractor? != null || input.position == position)
                    input.peekOffset = 0
                }
            }
            if (secondary as StreamExtractor? == null) {
                // The error names every candidate by the text SimpleNameFunction gives it, joined
                // with ", ", and carries the list of those that rejected the stream.
                val message = "None of the available extractors (" +
                    Joiner(", ", 2).join(
                        CollectionChecks.transform(FrozenList.copyOf(extractors), SimpleNameFunction(0))
                    ) + ") could read the stream."
                throw UnrecognizedStreamException(message, namesBuilder.build())
            }
        } else {
            secondary = extractors[0]
        }
        (secondary as StreamExtractor).init(output)
    }

    /**
     * Only animations whose type mask shares a bit with 0x207 count. Such an animation is removed
     * from the side-bit map, and every entry's running count drops by one. An entry finishes only
     * on the step from a positive count to zero, for example when two overlapping animations have
     * both ended.
     */
    fun handleAnimationEnd(animation: InsetsAnimation) {
        val activeAnimations = (tertiary as InsetsAnimationHost).animations
        if ((animation.impl.getTypeMask() and 0x207) != 0) {
            (secondary as HashMap<InsetsAnimation, Int>).remove(animation)
            for (i in activeAnimations.indices.reversed()) {
                val entry = activeAnimations[i] as InsetsAnimationEntry
                var count = entry.runningCount
                val wasRunning = count > 0
                count--
                entry.runningCount = count
                if (wasRunning && count == 0) {
                    entry.finish()
                }
            }
        }
    }

    /**
     * Counterpart of handleAnimationEnd. Each matching prepare raises every entry's count, so
     * finish waits until as many ends have arrived.
     */
    fun handleAnimationPrepare(animation: InsetsAnimation) {
        val activeAnimations = (tertiary as InsetsAnimationHost).animations
        if ((animation.impl.getTypeMask() and 0x207) != 0) {
            for (i in activeAnimations.indices.reversed()) {
                (activeAnimations[i] as InsetsAnimationEntry).runningCount++
            }
        }
    }

    /**
     * Merges the interpolated fractions of the tracked running animations into one rectangle, with
     * bits 1, 2, 4 and 8 selecting left, top, right and bottom. The list is walked from the end,
     * so when two animations set the same side the one earlier in the list wins. The union of bits
     * decides which side animators are driven below.
     */
    fun handleAnimationProgress(insets: InsetsSnapshot, running: List<InsetsAnimation>) {
        val activeAnimations = (tertiary as InsetsAnimationHost).animations
        // Sides that no animation touches stay at progress 1.
        val rect = RectF(1f, 1f, 1f, 1f)

        var animationProperties = 0
        for (i in running.indices.reversed()) {
            val animation = running[i]
            val changeFlags = (secondary as HashMap<InsetsAnimation, Int>)[animation]
            if (changeFlags != null) {
                val fraction = animation.impl.getInterpolatedFraction()

                if ((changeFlags and 1) != 0) {
                    rect.left = fraction
                }

                if ((changeFlags and 2) != 0) {
                    rect.top = fraction
                }

                if ((changeFlags and 4) != 0) {
                    rect.right = fraction
                }

                if ((changeFlags and 8) != 0) {
                    rect.bottom = fraction
                }

                animationProperties = animationProperties or changeFlags
            }
        }

        // The current insets come from InsetValues.max over the insets for masks 519 and 64. For
        // each side they are divided by that side's target inset.
        val currentInsets = InsetValues.max(insets.impl.getInsets(519), insets.impl.getInsets(64))

        for (i in activeAnimations.indices.reversed()) {
            val anim = activeAnimations[i] as InsetsAnimationEntry

            val targetBounds = anim.targetInsets
            val targets = anim.targets
            for (j in targets.indices.reversed()) {
                val interpolator = targets[j] as SideAnimator
                val side = interpolator.side
                if ((side and animationProperties) != 0) {
                    val source = interpolator.owner
                    // The first time any animator of an owner is driven, the owner is marked
                    // started and its holder's view, if any, is made visible. Later frames skip
                    // this step.
                    if (!source.started) {
                        source.started = true
                        val holder = source.holder
                        if (holder != null) {
                            (holder.extra as View).visibility = View.VISIBLE
                        }
                    }
                    // The scale is set only when the target side is positive, which avoids a
                    // division by zero. For example, a current bottom of 300 with a target of 600
                    // gives a scale of 0.5, and progress is that side's fraction.
                    when (side) {
                        1 -> {
                            if (targetBounds.left > 0) {
                                interpolator.setScale(currentInsets.left.toFloat() / targetBounds.left)
                            }
                            interpolator.setProgress(rect.left)
                        }

                        2 -> {
                            if (targetBounds.top > 0) {
                                interpolator.setScale(currentInsets.top.toFloat() / targetBounds.top)
                            }
                            interpolator.setProgress(rect.top)
                        }

                        4 -> {
                            if (targetBounds.right > 0) {
                                interpolator.setScale(currentInsets.right.toFloat() / targetBounds.right)
                            }
                            interpolator.setProgress(rect.right)
                        }

                        8 -> {
                            if (targetBounds.bottom > 0) {
                                interpolator.setScale(currentInsets.bottom.toFloat() / targetBounds.bottom)
                            }
                            interpolator.setProgress(rect.bottom)
                        }
                    }
                }
            }
        }
    }

    /**
     * An equal layout for the same activity returns early, so listeners see each distinct layout
     * once. The compare and store happen under the lock, but the listeners are called after
     * unlocking, so no callback runs while the lock is held.
     */
    fun onLayoutChanged(activity: Activity, newLayout: LayoutState) {
        val layouts = tertiary as WeakHashMap<Activity, LayoutState>
        val lock = secondary as ReentrantLock
        lock.lock()
        try {
            if (newLayout == layouts[activity]) {
                return
            }
            layouts[activity] = newLayout
        } finally {
            lock.unlock()
        }
        val callbackInterface = primary as LayoutCallbackHolder
        // Only listeners registered for this activity get lastInfo updated and their consumer
        // called.
        for (listener in (callbackInterface.owner as LayoutListeners).listeners) {
            if (listener.activity != activity) {
                continue
            }
            listener.lastInfo = newLayout
            listener.consumer.accept(newLayout)
        }
    }

    fun releaseLoader(request: LoadRequest?) {
        // The request must be present in the map, since a missing one makes remove return null and
        // the !! throws. The entry is removed before the registry lookup.
        val loaderKey = (primary as HashMap<LoadRequest?, LoaderKey>).remove(request)!!
        val ref = (tertiary as LoaderRegistry).activeLoaders[loaderKey] as LoaderRef?
        if (ref != null) {
            // The count is lowered under the LoaderRef's own monitor. A key no longer in the
            // registry leaves nothing further to do.
            synchronized(ref) {
                ref.refCount--
            }
            return
        }
    }

    fun scheduleUpload(
        uploadContext: UploadContext,
        attemptNumber: Int,
        override: Boolean,
    ) {
        val builder: JobInfo.Builder;

        val self = tertiary as SchedulerConfig

        val context = primary as Context
        val name = ComponentName(context, JobInfoSchedulerService::class.java)
        val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler
        // The job id is an Adler-32 checksum of the package name, the backend name, the mapped
        // priority and any extras bytes. The same upload context therefore always maps to the same
        // id.
        val adler32 = Adler32()
        adler32.update(context.packageName.toByteArray(Charset.forName("UTF-8")))
        val backendName = uploadContext.backendName
        adler32.update(backendName.toByteArray(Charset.forName("UTF-8")))
        val priority = uploadContext.priority
        // Priority enters the checksum as its mapped value in 4 big-endian bytes.
        adler32.update(
            ByteBuffer.allocate(4)
                .putInt(PriorityMapping.toValue(priority)).array(),
        )
        val extrasBytes = uploadContext.extras
        if (extrasBytes != null) {
            adler32.update(extrasBytes)
        }

        // Adler-32 yields 0 to 2^32-1 as a Long. toInt keeps the low 32 bits, so 4294967295
        // becomes the id -1.
        val jobId = adler32.value.toInt()

        // 已创建过且未覆盖时，就不再创建了，直接退出
        if (!override) {
            // A pending job with this id whose stored attempt number is at least the new one stays
            // and nothing is scheduled. A lower attempt lets scheduling go on, and a job without
            // the extra reads as attempt 0.
            for (jobInfo in jobScheduler.allPendingJobs) {
                val oldAttemptNumber = jobInfo.extras.getInt("attemptNumber")
                if (jobInfo.id == jobId) {
                    if (oldAttemptNumber >= attemptNumber) {
                        TransportLog.debug(
                            "JobInfoScheduler",
                            "Upload for context %s is already scheduled. Returning...",
                            uploadContext,
                        )
                        return
                    }
                    break
                }
            }
        }

        // next_request_ms for this backend and priority, or 0 when no row exists, feeds the delay
        // calculation. The cursor is closed on every path.
        var nextCallTime: Long = 0
        val query =
            (secondary as SqlEventStore).getDatabase().rawQuery(
                "SELECT next_request_ms FROM transport_contexts WHERE backend_name = ? and priority = ?",
                arrayOf(
                    backendName,
                    java.lang.String.valueOf(PriorityMapping.toValue(priority)),
                ),
            );
        try {
            if (query.moveToNext()) {
                nextCallTime = query.getLong(0)
            }
        } finally {
            query.close()
        }

        builder = JobInfo.Builder(jobId, name)

        // The delay comes from the config using the priority, the backend's next call time and the
        // attempt number. The same call is repeated for the log line.
        builder.setMinimumLatency(self.getScheduleDelay(priority, nextCallTime, attemptNumber))

        val requirements =
            (self.configs[priority] as ConfigValue).flags
        // The job needs an unmetered network only when this priority's flags ask for one. Charging
        // and idle are required only when flagged.
        if (requirements.contains(JobFlag.NETWORK_UNMETERED)) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
        } else {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        }

        if (requirements.contains(JobFlag.DEVICE_CHARGING)) {
            builder.setRequiresCharging(true)
        }

        if (requirements.contains(JobFlag.DEVICE_IDLE)) {
            builder.setRequiresDeviceIdle(true)
        }

        // The extras hold the attempt number, which the duplicate check above reads back, together
        // with the backend, the mapped priority and the extras bytes as Base64 text.
        val extras = PersistableBundle()
        extras.putInt("attemptNumber", attemptNumber)
        extras.putString("backendName", backendName)
        extras.putInt("priority", PriorityMapping.toValue(priority))
        if (extrasBytes != null) {
            extras.putString("extras",
                Base64.encodeToString(extrasBytes, Base64.DEFAULT)
            )
        }
        builder.setExtras(extras)

        val args = arrayOf<Any?>(
            uploadContext,
            jobId,
            self.getScheduleDelay(priority, nextCallTime, attemptNumber),
            nextCallTime,
            attemptNumber
        )
        val s = TransportLog.tagFor("JobInfoScheduler")
        val format = "Scheduling upload for context %s with jobId=%d in %dms(Backend next call timestamp %d). Attempt %d"
        if (Log.isLoggable(s, Log.DEBUG)) {
            Log.d(s, String.format(format, *args))
        }

        // Scheduling an id that is already pending replaces that job, so the same context never
        // has two jobs.
        jobScheduler.schedule(builder.build())
    }

    /**
     * Sets the JVM default locale and the locale on the context's current configuration object.
     * The keystore constructor calls it before and after key generation.
     */
    fun applyLocale(locale: Locale) {
        Locale.setDefault(locale)
        val context = secondary as Context
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        context.createConfigurationContext(configuration)
    }

    /**
     * Opens the file named by CryptoUtil.logFileName read-write, keeping the file in tertiary and
     * its channel in primary. If it cannot be opened, only the stack trace is printed and the
     * slots keep their previous values.
     */
    fun openLogFile() {
        try {
            Log.d("centauriComm<Log>", "open log file: " + CryptoUtil.logFileName)
            val randomAccessFile = RandomAccessFile(CryptoUtil.logFileName, "rw")
            try {
                (tertiary as? RandomAccessFile)?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            tertiary = randomAccessFile
            primary = randomAccessFile.channel
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the offset at which sizeToWrite bytes go. It is the channel size when the write
     * stays within logFileLimitMb megabytes, otherwise 0 after a new file name is made and the
     * file reopened. For example, with a 2 MB limit of 2097152, a size of 2097000 plus 200 bytes
     * exceeds it by 48. A failed size read also switches files and counts the size as 0.
     */
    fun getWritePosition(sizeToWrite: Long): Long {
        var position = 0.toLong()
        var channelSize: Long

        try {
            channelSize = (primary as FileChannel?)!!.size()
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e("centauriComm<Log>", "get file channel size error")

            CryptoUtil.logFileName = CryptoUtil.createLogFileName(false)
            Log.d("centauriComm<Log>", "update file name: " + CryptoUtil.logFileName)
            openLogFile()

            channelSize = 0
        }

        val limit = (CommonUtils.maxLogSizeMb * 1048576).toLong()
        Log.d("centauriComm<Log>", String.format("size to write: %d, channel size: %d, limit: %d", sizeToWrite, channelSize, limit))

        if (sizeToWrite + channelSize - limit > 0) {
            Log.d("centauriComm<Log>", "should refresh file name")

            CryptoUtil.logFileName = CryptoUtil.createLogFileName(false)
            Log.d("centauriComm<Log>", "update file name: " + CryptoUtil.logFileName)
            openLogFile()
        } else {
            position = channelSize
        }

        return position
    }

    /**
     * Does nothing for a null context or an empty part. Otherwise it removes three shared
     * preference entries, each made of the literal prefix, second, first and a suffix. For
     * example, first A and second B give the prefix, then _B_A_CryptEncodeKey. It then drops the
     * key first_second from all three maps.
     */
    fun clearStoredKeys(context: Context?, first: String?, second: String?) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second) || TextUtils.isEmpty("5.02.011") || context == null) {
            return
        }

        var str = ""
        str += "5.02.011_$second"
        str += "_"
        str += first
        str += "_CryptEncodeKey"
        removePrefString(context, str)

        str = ""
        str += "5.02.011_$second"
        str += "_"
        str += first
        str += "_SecretEncodeKey"
        removePrefString(context, str)

        str = ""
        str += "5.02.011_$second"
        str += "_"
        str += first
        str += "_CryptEncodeKeyTime"
        removePrefString(context, str)

        val k = first + "_" + second
        (secondary as HashMap<String, String>).remove(k)
        (primary as HashMap<String, String>).remove(k)
        (tertiary as HashMap<String, String>).remove(k)
    }

    private fun releaseResources() {
    }

    private fun clearCachedState() {

    }

    companion object {
        @JvmField
        var instance: MultiRoleHelper? = null

        /**
         * 将HashMap中数据copy转化为Bundel中数据
         */
        @JvmStatic
        fun toBundle(p_map: Map<String, String>?): Bundle {
            // A null map throws at the !!. Each value is copied as a String under its own key.
            val result = Bundle()
            for (key in p_map!!.keys) {
                result.putString(key, p_map[key])
            }
            return result
        }

        /**
         * Appends SecureRandom ints to the shared seed until it holds at least 16 characters. It
         * then returns the first four 4-character groups in the order third, second, first,
         * fourth. For example, a seed starting 0123456789012345 gives 8901456701232345. While the
         * seed is unchanged, every call returns the same key.
         */
        @JvmStatic
        fun generateRandomKey(): String {
            var newRandom: String?

            while (SeedHolder.seed.length < 16) {
                val r: Random = SecureRandom()
                SeedHolder.seed = SeedHolder.seed + r.nextInt()
            }

            val str1 = SeedHolder.seed.substring(0, 4)
            val str2 = SeedHolder.seed.substring(4, 8)
            val str3 = SeedHolder.seed.substring(8, 12)
            val str4 = SeedHolder.seed.substring(12, 16)

            newRandom = str3 + str2 + str1 + str4

            return newRandom
        }

        @JvmStatic
        fun decryptStoredValue(context: Context?, first: String?, second: String?): String {
            // Reads the SecretEncodeKey entry under the prefix, second and first, the same name
            // clearStoredKeys removes, and decrypts it with the key from generateRandomKey. A null
            // context throws inside the try and is turned into "". An empty entry or an empty
            // decryption result also gives "".
            if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second) || TextUtils.isEmpty("5.02.011")) {
                return ""
            }

            val encodeKey = generateRandomKey()

            var encodedKey: String?

            try {
                encodedKey = second + "_" + first + "_SecretEncodeKey"
                encodedKey = readPrefString(context, "5.02.011_$encodedKey")
            } catch (e: Exception) {
                return ""
            }

            encodedKey = if (TextUtils.isEmpty(encodedKey)) {
                ""
            } else {
                CryptoUtil.decrypt(encodedKey, encodeKey)
            }
            if (!TextUtils.isEmpty(encodedKey)) {
                return encodedKey!!
            }

            return ""
        }

        @JvmStatic
        fun writePrefString(context: Context?, key: String?, value: String?) {
            // Writes into the shared multi-process file under the class lock. An empty key or
            // value writes nothing, and apply stores the change asynchronously.
            synchronized(MultiRoleHelper::class.java) {
                if (!TextUtils.isEmpty("CentauriUnipay")
                    && !TextUtils.isEmpty(key)
                    && !TextUtils.isEmpty(value)
                ) {
                    val e = context!!.getSharedPreferences(
                        "CentauriUnipay",
                        Context.MODE_MULTI_PROCESS
                    ).edit()
                    e.putString(key, value)
                    e.apply()
                }
            }
        }

        @JvmStatic
        fun readPrefString(context: Context?, key: String?): String? {
            // An empty key gives "", and a missing entry also reads as "" through the default. A
            // null context throws, which decryptStoredValue catches.
            synchronized(MultiRoleHelper::class.java) {
                if (!TextUtils.isEmpty("CentauriUnipay")) {
                    return if (TextUtils.isEmpty(key)) {
                        ""
                    } else {
                        context!!.getSharedPreferences(
                            "CentauriUnipay",
                            Context.MODE_MULTI_PROCESS
                        )
                            .getString(
                                key,
                                ""
                            )
                    }
                }
            }
            return ""
        }

        @JvmStatic
        fun removePrefString(context: Context?, key: String?) {
            // Does nothing for a null context or an empty key. Unlike writePrefString, it uses
            // commit, so the removal is written before the call returns.
            synchronized(MultiRoleHelper::class.java) {
                if (context != null) {
                    if (TextUtils.isEmpty("CentauriUnipay")) {
                        return
                    }
                    if (!TextUtils.isEmpty(key)) {
                        val e = context.getSharedPreferences(
                            "CentauriUnipay",
                            Context.MODE_MULTI_PROCESS
                        ).edit()
                        e.remove(key)
                        e.commit()
                    }
                }
            }
        }
    }

    /**
     * A missing key gives null. The list prefix followed by ! marks JSON text, returned as is. The
     * bare list prefix marks platform encoding, with the value withheld, and anything else is
     * unexpected. The ! check must come first because that form also starts with the bare prefix.
     */
    override fun getStringListResult(key: String, options: PreferencesOptions): StringListResult? {
        val preferences = getPreferences(options)
        if (!preferences.contains(key)) {
            return null
        }
        val v = preferences.getString(key, "")!!
        if (v.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu!")) {
            return StringListResult(v, StringListLookupType.JSON_ENCODED);
        }
        if (v.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")) {
            return StringListResult(null, StringListLookupType.PLATFORM_ENCODED);
        }
        // The string was not prefixed by what we wrote or is otherwise not something we understand.
        return StringListResult(null, StringListLookupType.UNEXPECTED_STRING);
    }

    /**
     * Decodes only values carrying the bare list prefix and not the ! form. Items that are not
     * Strings are dropped, and a missing key, another format or a null decode all give null.
     */
    override fun getEncodedStringList(key: String, options: PreferencesOptions): ArrayList<String>? {
        val preferences = getPreferences(options)
        if (!preferences.contains(key)) {
            return null
        }
        val string = preferences.getString(key, "")!!
        // Only if the encoded string starts with the expected prefix we will decode it as a list of strings.
        if (string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")
            && !string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu!")
        ) {
            val list = PreferenceValues.decodeValue(preferences.getString(key, ""), tertiary as ListEncoder) as List<*>?
            if (list != null) {
                val strings = ArrayList<String>()
                for (item in list) {
                    if (item is String) {
                        strings.add(item)
                    }
                }
                return strings
            }
        }
        return null
    }

    /**
     * Kind 10 passes the error to the ResultCallback in secondary. Any other kind reports a
     * migration failure that wraps the error to the callback of the MigrationSession in tertiary.
     */
    override fun onFailure(e: Exception) {
        when (kind) {
            10 -> {
                (secondary as ResultCallback).onFailure(e)
                return
            }
            else -> {
                Log.e("FlutterSecureStorage", "Second biometric authentication failed for migration", e)
                (tertiary as MigrationSession).callback.onFailure(
                    (Exception("Migration cancelled: Second biometric authentication failed", e))
                )
                return
            }
        }
    }

    @Throws(IOException::class)
    override fun setEncodedStringList(key: String, value: List<*>, options: PreferencesOptions) {

        // Stores the bare list prefix plus the encoder's text, the only form getEncodedStringList
        // decodes. apply writes asynchronously.
        val listEncoded =
            "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu" + (tertiary as ListEncoder).encode(value);
        getPreferences(options).edit().putString(key, listEncoded).apply()
    }

    override fun getDouble(key: String, options: PreferencesOptions): Double? {
        val v = getPreferences(options);
        if (!v.contains(key)) {
            return null;
        }
        // A missing key gives null. The stored string, written by setDouble with its own prefix,
        // is decoded by PreferenceValues, and a result that is not a Double throws on the cast.
        return PreferenceValues.decodeValue(v.getString(key, ""), tertiary as ListEncoder) as Double;
    }

    override fun getLong(key: String, options: PreferencesOptions): Long? {
        val v = getPreferences(options)
        if (!v.contains(key)) {
            return null
        }
        // Long.class values may be returned as Integers, so check for the type here.
        var value: Long
        try {
            value = v.getLong(key, 0)
        } catch (e: ClassCastException) {
            value = v.getInt(key, 0).toLong()
        }
        return value
    }

    override fun getBool(key: String, options: PreferencesOptions): Boolean? {
        val v = getPreferences(options)
        if (!v.contains(key)) {
            return null
        }
        // A missing key has already returned null, so the default only matters if the entry
        // disappears between the two reads.
        return v.getBoolean(key, true)
    }

    override fun setBool(key: String, value: Boolean, options: PreferencesOptions) {
        getPreferences(options).edit().putBoolean(key, value).apply()
    }

    /**
     * Keeps, in the map's iteration order, the keys that PreferenceValues.isAllowedKey accepts.
     * The allow list is passed as a set, or as null when no list is given.
     */
    override fun getKeys(allowList: List<String>?, options: PreferencesOptions): List<String> {
        val preferences = getPreferences(options)
        val allPrefs = preferences.all

        val filteredPrefs = LinkedHashMap<String, Any?>()
        for ((key, value) in allPrefs) {
            if (PreferenceValues.isAllowedKey(key, value, allowList?.toSet())) {
                filteredPrefs[key] = value
            }
        }

        return filteredPrefs.keys.toList()
    }

    override fun getString(key: String, options: PreferencesOptions): String? {
        val v = getPreferences(options)
        if (!v.contains(key)) {
            return null
        }
        // Returns the stored text raw, including any prefix that the list and double setters add.
        return v.getString(key, "")
    }

    /**
     * The caller's text is expected to be JSON already and is stored unchanged, so
     * getStringListResult only classifies it by its prefix.
     */
    override fun setJsonEncodedString(key: String, value: String, options: PreferencesOptions) {
        getPreferences(options).edit().putString(key, value).apply()
    }

    override fun setString(key: String, value: String, options: PreferencesOptions) {
        getPreferences(options).edit().putString(key, value).apply()
    }

    /**
     * Gathers every key isAllowedKey accepts from a snapshot of all entries, then removes them
     * through one editor with a single asynchronous apply.
     */
    override fun clear(allowList: List<String>?, options: PreferencesOptions) {
        val sharedPreferences = getPreferences(options)
        val editor = sharedPreferences.edit()

        val allPrefs = sharedPreferences.all
        val keysToRemove = ArrayList<String>()
        for (key in allPrefs.keys) {
            if (PreferenceValues.isAllowedKey(key, allPrefs[key], allowList?.toSet())) {
                keysToRemove.add(key)
            }
        }

        for (key in keysToRemove) {
            editor.remove(key)
        }

        editor.apply()
    }

    override fun setDouble(key: String, value: Double, options: PreferencesOptions) {
        // A double is stored as text, a prefix followed by Kotlin's string form, so 1.5 is stored
        // as the prefix plus 1.5. getDouble reads it back through decodeValue.
        getPreferences(options).edit().putString(key, "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu" + value).apply()
    }

    /**
     * Skips null values and rejected keys. Every kept value goes through decodeValue with the list
     * encoder before it enters the result.
     */
    override fun getAll(allowList: List<String>?, options: PreferencesOptions): Map<String, Any> {
        val preferences = getPreferences(options)
        val allPrefs = preferences.all

        val resultMap = HashMap<String, Any>()
        for ((key, value) in allPrefs) {
            val isEntryValid = PreferenceValues.isAllowedKey(key, value, allowList?.toSet())
            if (isEntryValid && value != null) {
                val decodedValue = PreferenceValues.decodeValue(value, tertiary as ListEncoder) as Any
                resultMap[key] = decodedValue
            }
        }
        return resultMap
    }

    override fun setLong(key: String, value: Long, options: PreferencesOptions) {
        // Stored as a native long, which getLong reads back directly.
        getPreferences(options).edit().putLong(key, value).apply()
    }

    /**
     * Removes the entry under the alias in primary. Wrap and unwrap then throw until a new kind-16
     * instance generates the pair again.
     */
    override fun deleteKey() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)

        keyStore.deleteEntry(primary as String)
    }

    /**
     * A BitmapDrawable goes to the converter in secondary, with its bitmap held against the cache
     * in primary, or a null holder when the drawable has no bitmap. An AnimatedDrawable goes to
     * the converter in tertiary, and any other drawable gives null.
     */
    override fun transcode(
        resource: HeldResource<Drawable>,
        options: LoadOptions
    ): HeldResource<ByteArray>? {
        val obj = resource.get()
        if (obj is BitmapDrawable) {
            val converter = secondary as BitmapConverter
            val bitmap = obj.bitmap
            val holder = if (bitmap != null) {
                BitmapHolder(bitmap, primary as BitmapCache)
            } else {
                null
            }
            return converter.transcode(holder, options)
        }
        return if (obj is AnimatedDrawable) {
            (tertiary as DrawableConverter).transcode(resource, options)
        } else {
            null
        }
    }

    /**
     * Always returns null here.
     */
    override fun getCipher(context: Context?): Cipher? {
        return null
    }

    /**
     * Takes the context and event store from the two providers and the config from tertiary. It
     * builds a kind-15 instance in the Context, store, config layout that scheduleUpload reads.
     */
    override fun get(): Any {
        val context = (primary as ObjectProvider).get() as Context
        val eventStore = (secondary as ObjectProvider).get() as EventStore
        val config = (tertiary as com.tencent.smtt.sdk.z0_2).get() as SchedulerConfig
        return MultiRoleHelper(context, eventStore, config, 15)
    }

    /**
     * Needs a private key under the alias in primary, and a missing entry or a key of another type
     * throws. It recovers the AES key that wrap sealed with the matching public key, using the
     * same RSA PKCS#1 cipher.
     */
    override fun unwrap(bs: ByteArray): Key {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = primary as String
        val key =
            keyStore.getKey(
                alias,
                null,
            ) ?: throw Exception(
                "No key found under alias: " + alias,
            )
        if (key !is PrivateKey) {
            throw Exception("Not an instance of a PrivateKey")
        }
        val cipher = getRsaCipher()
        cipher.init(Cipher.UNWRAP_MODE, key, getParameterSpec())
        return cipher.unwrap(bs, "AES", Cipher.SECRET_KEY)
    }

    /**
     * Wraps with the certificate's public key, so only the private key kept in the keystore under
     * the same alias can unwrap the result. A missing certificate or public key throws with the
     * alias in the message.
     */
    override fun wrap(spec: SecretKeySpec): ByteArray {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        keyStore.load(null)
        val alias = primary as String
        val certificate = keyStore.getCertificate(alias)
            ?: throw Exception(
                "No certificate found under alias: " + alias,
            )
        val publicKey: Key = certificate.publicKey
            ?: throw Exception(
                "No key found under alias: " + alias,
            )
        val cipher = getRsaCipher()
        cipher.init(Cipher.WRAP_MODE, publicKey, getParameterSpec())
        return cipher.wrap(spec);
    }

    /**
     * Kind 10 installs the SharedPreferences from primary on the storage in tertiary before
     * reporting success to secondary. Other kinds finish the migration by building the current
     * cipher from the authenticated cipher in primary and rewriting every entry of the secondary
     * map to the session target. Only then is the storage switched to the new cipher, so an
     * exception before that leaves the old cipher in use and is reported to the session callback.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            10 -> {
                (tertiary as SecureStorage).preferences = primary as SharedPreferences
                (secondary as ResultCallback).onSuccess(null)
                return
            }
            else -> {
                com.appsflyer.internal.p_2.w(result)
                val session = tertiary as MigrationSession
                val callback: CompletionCallback = session.callback
                try {
                    Log.d("FlutterSecureStorage", "Step 6/7: Initializing current biometric cipher...")
                    val storage = session.storage
                    val cipher = storage.cipherFactory.createCipher(storage.context, primary as Cipher)
                    Log.d("FlutterSecureStorage", "Step 7/7: Encrypting all data with current biometric cipher...")
                    SecureStorage.writeAll(secondary as HashMap<*, *>, session.target, cipher)
                    storage.storageCipher = cipher
                    Log.i(
                        "FlutterSecureStorage",
                        "Biometric\u2192Biometric migration completed! Data now uses new biometric cipher."
                    )
                    callback.onSuccess(null)
                } catch (e: Exception) {
                    Log.e("FlutterSecureStorage", "Failed to complete migration after second authentication", e)
                    callback.onFailure(e)
                }
                return
            }
        }
    }

    /**
     * Kind 3 prints the c_2 and the hidden count. Kind 7 prints name{...} from the node chain, and
     * kind 22 prints the two class names and the adapter; other kinds use the default.
     */
    override fun toString(): String {
        return when (kind) {
            3 -> (secondary as c_2).toString() + ", hidden list:" + (tertiary as ArrayList<*>).size
            7 -> {
                val builder = StringBuilder(32)
                builder.append(primary as String)
                builder.append('{')
                var node = (secondary as com.google.android.gms.internal.play_billing.e0_2).b
                var separator = ""
                while (node != null) {
                    val value = node.a
                    builder.append(separator)
                    // Arrays go through deepToString inside a one-element wrapper with the outer
                    // brackets cut off, so an int array 1, 2 prints as [1, 2] instead of an
                    // identity string.
                    if (value != null && value.javaClass.isArray) {
                        val text = Arrays.deepToString(arrayOf(value))
                        builder.append(text, 1, text.length - 1)
                    } else {
                        builder.append(value)
                    }
                    node = node.b
                    separator = ", "
                }
                builder.append('}').toString()
            }
            22 -> "Factory[type=" + (secondary as Class<*>).name + "+" + (primary as Class<*>).name +
                ",adapter=" + (tertiary as JsonAdapter<*>) + "]"
            else -> super.toString()
        }
    }

    /**
     * Describes an encrypt-and-decrypt RSA pair under the alias in primary with a SHA-256 digest,
     * ECB mode and PKCS#1 padding, matching getRsaCipher. The certificate has subject CN=alias,
     * serial 1, and validity from start to end.
     */
    fun buildKeySpec(start: Calendar, end: Calendar): KeyGenParameterSpec {
        val alias = primary as String
        val builder =
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT
            )
                .setCertificateSubject(X500Principal("CN=" + alias))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setCertificateSerialNumber(BigInteger.valueOf(1))
                .setCertificateNotBefore(start.time)
                .setCertificateNotAfter(end.time)
                .build();
        return builder
    }

    /**
     * The transformation must match the PKCS#1 padding allowed in buildKeySpec, or cipher init
     * fails for keystore keys. The provider is named explicitly instead of taken from the default
     * lookup.
     */
    fun getRsaCipher(): Cipher {
        val transformation = "RSA/ECB/PKCS1Padding"
        val provider = "AndroidKeyStoreBCWorkaround"

        return (Cipher.getInstance(transformation, provider))
    }
}
