/*
 * Acts as several handlers in one, with its behaviour picked by the integer type fixed at
 * construction. It answers GaldeRel host API messages from a Flutter BasicMessageChannel: it reads
 * positional arguments from a list and replies with a map that holds either a result or an error.
 * It also dispatches player and analytics listener events and finds optional extractor
 * constructors by reflection. apply, createViews and onIterationFinished behave the same for every
 * type.
 */
package app.galderel

import android.util.Log
import app.analytics.AnalyticsObserver
import app.analytics.AnalyticsRecorder
import app.common.ClockSource
import app.common.ListenerAction
import app.common.ListenerCompletion
import app.error.PlayerTimeoutException
import app.format.FormatEmbedView
import app.mapping.Mapping
import flags.EventFlags
import app.media.PlayerObserver
import app.messages.EventCallback
import app.messages.InitConfig
import app.messages.PendingEvent
import app.messages.PendingRequest
import app.messages.PendingResponse
import app.messages.GalderelHostApiImpl
import app.messages.RequestCallback
import app.messages.ResponseCallback
import app.player.PlaybackFailure
import player.PlayerHolder
import app.util.CommonUtils2
import io.flutter.plugin.common.BasicMessageChannel
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

/**
 * Log tag for the GaldeRel calls logged in onMessage.
 */
private const val TAG = "GalderelHostApiImpl"

/**
 * Handler whose work is chosen by [type]: GaldeRel host API messages, player and analytics
 * listener events, and lookups of optional media extensions.
 */
internal class PigeonMessageHandler(@JvmField val type: Int) : EmbedViewFactory, Mapping, ListenerAction,
    ListenerCompletion, BasicMessageChannel.MessageHandler<Any?> {

    /**
     * Always builds a type 8 handler, which falls to the default branch of both invoke and
     * onMessage.
     */
    constructor(holder: PlayerHolder) : this(8)

    @Throws(
        ClassNotFoundException::class, IllegalAccessException::class, NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Classes are resolved by name at run time, so the Flac and Midi decoders stay optional. A
     * missing class reaches the caller as ClassNotFoundException and is not caught here.
     */
    fun createExtractorConstructor(): Constructor<out EmbedView>? {
        return when (type) {
            // isAvailable is invoked statically with a null receiver. Comparing against
            // Boolean.TRUE treats a false or a null return alike, and both make this branch yield
            // null.
            0 ->
                // Only available when the Flac library reports itself as available.
                if (java.lang.Boolean.TRUE == Class.forName("androidx.media3.decoder.flac.FlacLibrary")
                        .getMethod("isAvailable")
                        .invoke(null)
                ) {
                    // The Flac extractor is looked up through its constructor that takes one int;
                    // the Midi extractor below uses its no-argument constructor.
                    Class.forName("androidx.media3.decoder.flac.FlacExtractor")
                        .asSubclass(EmbedView::class.java)
                        .getConstructor(Int::class.javaPrimitiveType)
                } else {
                    null
                }
            else -> Class.forName("androidx.media3.decoder.midi.MidiExtractor")
                .asSubclass(EmbedView::class.java)
                .getConstructor()
        }
    }

    /**
     * Any input that is not a ClockSource, null included, makes the cast throw instead of
     * returning a recorder.
     */
    override fun apply(input: Any?): Any {
        return AnalyticsRecorder(input as ClockSource)
    }

    /**
     * Builds a fresh one-element array on each call.
     */
    override fun createViews(): Array<EmbedView> {
        return arrayOf<EmbedView>(FormatEmbedView())
    }

    /**
     * flags is never read; every finished iteration tells the observer that its events were
     * handled.
     */
    override fun onIterationFinished(listener: Any?, flags: EventFlags) {
        (listener as PlayerObserver).onEventsHandled()
    }

    override fun invoke(listener: Any?) {
        // For types other than 7 and 9 the cast to AnalyticsObserver is the only effect. A
        // listener of another type throws ClassCastException and no method on it is called.
        when (type) {
            7 -> {
                val observer = listener as PlayerObserver
                val cause = PlayerTimeoutException("Player release timed out.")
                // Reports the timed-out release to the observer as a PlaybackFailure built from
                // the fixed codes 2 and 1003, with the timeout exception as its cause.
                observer.onFailure(PlaybackFailure(2, cause, 1003))
            }
            9 -> (listener as PlayerObserver).onRefresh()
            // The other event types only require an analytics listener.
            else -> listener as AnalyticsObserver
        }
    }

    /**
     * Every branch answers through reply with a map holding either a result key or an error key
     * built by CommonUtils2.throwableInfoMap. A short list, an element of the wrong type or a null
     * element raises a RuntimeException. That exception is caught and sent back as an error, so it
     * does not escape the channel; Error throwables are handled the same way.
     */
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (type) {
            /**
             * 初始化 galderel
             */
            10 -> {
                val wrapped: MutableMap<String, Any?> = HashMap()
                try {
                    // The nullable cast lets a null message through, and the !! on the next line
                    // then throws NullPointerException, which the catch below turns into an error
                    // reply.
                    val args = message as ArrayList<*>?
                    val galderelParamsArg = args!![0] as InitConfig?
                        ?: throw NullPointerException("galderelParamsArg unexpectedly null.")
                    GalderelHostApiImpl.initialize(galderelParamsArg)
                    // Storing null under result marks success: the key exists, which keeps this
                    // reply distinct from an error map.
                    wrapped["result"] = null
                } catch (exception: RuntimeException) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                } catch (exception: Error) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                }
                // The reply is sent exactly once, after either outcome, because this branch
                // finishes its work before returning.
                reply.reply(wrapped)
            }

            /**
             * 配置 galderel
             */
            11 -> {
                val wrapped: MutableMap<String, Any?> = HashMap()
                try {
                    // The three strings are read by position: app id, then app key, then
                    // environment. A null at any position stops the branch before configure runs.
                    val args = message as ArrayList<*>?
                    val appIdArg = args!![0] as String?
                        ?: throw NullPointerException("appIdArg unexpectedly null.")
                    val appKeyArg = args[1] as String?
                        ?: throw NullPointerException("appKeyArg unexpectedly null.")
                    val envArg =
                        args[2] as String? ?: throw NullPointerException("envArg unexpectedly null.")
                    GalderelHostApiImpl.configure(appIdArg, appKeyArg, envArg)
                    wrapped["result"] = null
                } catch (exception: RuntimeException) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                } catch (exception: Error) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                }
                reply.reply(wrapped)
            }

            /**
             * 获取资源项。
             */
            12 -> {
                val wrapped: MutableMap<String, Any?> = HashMap()
                try {
                    val args = message as ArrayList<*>?
                    val resIdArg = args!![0] as String?
                        ?: throw NullPointerException("resIdArg unexpectedly null.")
                    Log.d(TAG, "get called $resIdArg")
                    // When galdeRel is null, get is not called and toPigeon receives null.
                    wrapped["result"] = GalderelHostApiImpl.toPigeon(GalderelHostApiImpl.galdeRel?.get(resIdArg))
                } catch (exception: RuntimeException) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                } catch (exception: Error) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                }
                reply.reply(wrapped)
            }

            /**
             * 获取最新资源项。
             */
            13 -> {
                val wrapped: MutableMap<String, Any?> = HashMap()
                try {
                    val args = message as ArrayList<*>?
                    val resIdArg = args!![0] as String?
                        ?: throw NullPointerException("resIdArg unexpectedly null.")
                    Log.d(TAG, "getLatest called $resIdArg")
                    // Works like the get branch but asks for the latest item; a null galdeRel again
                    // hands null to toPigeon.
                    wrapped["result"] = GalderelHostApiImpl.toPigeon(GalderelHostApiImpl.galdeRel?.getLatest(resIdArg))
                } catch (exception: RuntimeException) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                } catch (exception: Error) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                }
                reply.reply(wrapped)
            }

            /**
             * 获取已拉取的资源配置信息
             */
            14 -> {
                val wrapped: MutableMap<String, Any?> = HashMap()
                try {
                    val args = message as ArrayList<*>?
                    val resIdArg = args!![0] as String?
                        ?: throw NullPointerException("resIdArg unexpectedly null.")
                    Log.d(TAG, "getFetchedResConfig called $resIdArg")
                    // Converts the fetched configuration for resIdArg, or null when galdeRel is
                    // null.
                    wrapped["result"] =
                        GalderelHostApiImpl.toPigeon(GalderelHostApiImpl.galdeRel?.getFetchedResConfig(resIdArg))
                } catch (exception: RuntimeException) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                } catch (exception: Error) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                }
                reply.reply(wrapped)
            }

            /**
             * 加载资源项。
             */
            15 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>?
                    val resIdArg = args!![0] as String?
                        ?: throw NullPointerException("resIdArg unexpectedly null.")
                    // PendingRequest keeps wrapped and reply so that the load callback can send
                    // the success reply later. This branch therefore replies directly only on
                    // failure.
                    val result = PendingRequest(wrapped, reply)
                    Log.d(TAG, "load called $resIdArg")
                    // load receives the callback instead of returning a value, so no result is
                    // stored in wrapped here.
                    (GalderelHostApiImpl.galdeRel ?: throw NullPointerException("galdeRel unexpectedly null."))
                        .load(resIdArg, RequestCallback(result))
                } catch (exception: RuntimeException) {
                    // A throw during argument reading, or from load itself, is answered here at
                    // once.
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                    reply.reply(wrapped)
                } catch (exception: Error) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                    reply.reply(wrapped)
                }
            }

            /**
             * 加载最新资源项。
             */
            16 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>?
                    val resIdArg = args!![0] as String?
                        ?: throw NullPointerException("resIdArg unexpectedly null.")
                    // PendingResponse and ResponseCallback play the same roles for loadLatest that
                    // PendingRequest and RequestCallback play for load.
                    val result = PendingResponse(wrapped, reply)
                    Log.d(TAG, "loadLatest called $resIdArg")
                    (GalderelHostApiImpl.galdeRel ?: throw NullPointerException("galdeRel unexpectedly null."))
                        .loadLatest(resIdArg, ResponseCallback(result))
                } catch (exception: RuntimeException) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                    reply.reply(wrapped)
                } catch (exception: Error) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                    reply.reply(wrapped)
                }
            }

            /**
             * 加载最新资源项，可强制请求远端配置。
             */
            17 -> {
                val wrapped = HashMap<String, Any?>()
                try {
                    val args = message as ArrayList<*>?
                    val resIdArg = args!![0] as String?
                        ?: throw NullPointerException("resIdArg unexpectedly null.")
                    // The second list element decides whether loadLatest must request the remote
                    // configuration. It is passed to the three-argument overload below.
                    val forceRequestRemoteConfigArg = args[1] as Boolean?
                        ?: throw NullPointerException("forceRequestRemoteConfigArg unexpectedly null.")
                    // PendingEvent, wrapped in an EventCallback, carries the later success reply,
                    // as in the load branches.
                    val result = PendingEvent(wrapped, reply)
                    Log.d(TAG, "loadLatestWithOption called $resIdArg, forceRequestRemoteConfig = $forceRequestRemoteConfigArg")
                    (GalderelHostApiImpl.galdeRel ?: throw NullPointerException("galdeRel unexpectedly null."))
                        .loadLatest(resIdArg, EventCallback(result), forceRequestRemoteConfigArg)
                } catch (exception: RuntimeException) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                    reply.reply(wrapped)
                } catch (exception: Error) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                    reply.reply(wrapped)
                }
            }

            /**
             * 上报业务事件
             */
            else -> {
                val wrapped: MutableMap<String, Any?> = HashMap()
                try {
                    // Expects five positional arguments: event name, cost, error code, extra info
                    // map and report-immediately flag. Each one must be present and non-null.
                    val args = message as ArrayList<*>?
                    val eventNameArg = args!![0] as String?
                        ?: throw NullPointerException("eventNameArg unexpectedly null.")
                    // Cost may arrive as any Number, and toLong below drops any fraction, so 12.9
                    // is reported as 12.
                    val costArg =
                        args[1] as Number? ?: throw NullPointerException("costArg unexpectedly null.")
                    val errCodeArg = args[2] as Number?
                        ?: throw NullPointerException("errCodeArg unexpectedly null.")
                    // The cast checks only that the element is a Map; its keys and values are not
                    // verified.
                    val extInfoArg = args[3] as Map<String?, Any?>?
                        ?: throw NullPointerException("extInfoArg unexpectedly null.")
                    val reportImmediatelyArg = args[4] as Boolean?
                        ?: throw NullPointerException("reportImmediatelyArg unexpectedly null.")
                    // When galdeRel or its rDeliveryInstance is null the report is skipped, yet the
                    // reply still carries a null result as success.
                    GalderelHostApiImpl.galdeRel?.rDeliveryInstance?.reportBusinessEvent(
                        eventNameArg, costArg.toLong(), errCodeArg.toInt(), extInfoArg, reportImmediatelyArg
                    )
                    wrapped["result"] = null
                } catch (exception: RuntimeException) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                } catch (exception: Error) {
                    wrapped["error"] = CommonUtils2.throwableInfoMap(exception)
                }
                reply.reply(wrapped)
            }
        }
    }
}
