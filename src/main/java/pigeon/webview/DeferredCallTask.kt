/*
 * A Runnable holds three objects and a boolean, and runs one of three jobs depending on kind. Kind
 * 0 forwards a visited-history update from a WebViewClientImpl to Dart over a Pigeon message
 * channel. Kind 1 creates a media metrics playback session and records its id in a
 * MediaSessionState. Any other kind opens a web view through MsdkBridge and answers a Flutter
 * MethodChannel.Result. Each branch casts the fields back to the types it expects, so the caller
 * must pair kind with matching arguments.
 */
package pigeon.webview

import android.content.Context
import android.media.metrics.LogSessionId
import android.media.metrics.MediaMetricsManager
import android.util.Log
import android.webkit.WebView
import app.msdk.MsdkBridge
import app.msdk.MsdkLoginPlugin
import app.util2.CoreUtils
import callback.Reply
import com.tencent.beacon.core.wup.d_2
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import media.MediaLog
import playback.MediaSessionState
import playback.PlaybackSessionHolder
import playback.SessionUtils
import player.PlayerHolder
import reflection.ReflectionRegistry

/** Runnable whose work is selected by [kind]. */
class DeferredCallTask : Runnable {
  /**
   * 0 selects the history update, 1 the metrics session, and any other value the MSDK web view
   * path.
   */
  @JvmField val kind: Int
  /**
   * The meaning depends on kind: the WebViewClientImpl, the Context or the MsdkLoginPlugin, with
   * secondary and value holding the matching second and third arguments.
   */
  @JvmField val target: Any?
  @JvmField val flag: Boolean
  @JvmField val secondary: Any?
  @JvmField val value: Any?

  constructor(
    kind: Int,
    target: Any?,
    secondary: Any?,
    value: Any?,
    flag: Boolean,
  ) {
    this.kind = kind
    this.target = target
    this.flag = flag
    this.secondary = secondary
    this.value = value
  }

  /** Sends `WebViewClient.doUpdateVisitedHistory` to Dart when run. */
  constructor(
    instance: WebViewClientImpl?,
    view: WebView?,
    url: String?,
    isReload: Boolean,
  ) {
    this.kind = 0
    this.target = instance
    this.secondary = view
    this.value = url
    this.flag = isReload
  }

  override fun run() {
    when (this.kind) {
      0 -> {
        val queuedInstance = this.target as WebViewClientImpl
        val view = secondary as WebView
        val url = value as String
        val isReload = flag
        val hostApi = queuedInstance.hostApi
        val callback = Reply(8)
        val pigeonRegistrar = hostApi.pigeonRegistrar
        // Only instances known to the instance manager are sent. Otherwise an error is logged,
        // nothing is sent, and callback is never passed on.
        if (!(pigeonRegistrar.instanceManager as InstanceManager).containsInstance(
            queuedInstance
          )
        ) {
          val logLevel = ReflectionRegistry.logLevel
          d_2.D(
            "missing-instance-error",
            "Callback to `WebViewClient.doUpdateVisitedHistory` failed because native instance was not in the instance manager.",
            "",
          )
          val missingInstanceCode = WebViewClientImpl.missingInstanceCode
        } else {
          val channelName =
            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.doUpdateVisitedHistory"
          val api = pigeonRegistrar.binaryMessenger as BinaryMessenger
          val buffer = pigeonRegistrar.messageCodec()
          // The arguments go as a list in the fixed order instance, view, url, isReload, encoded
          // with the registrar's codec. The reply is handed to a ReplyHandler wrapping callback.
          BasicMessageChannel<Any?>(
            api,
            channelName,
            buffer,
          ).send(listOf<Any?>(queuedInstance, view, url, isReload), ReplyHandler(callback, 25))
        }
        return
      }

      1 -> {
        var queuedSessionMetrics: PlaybackSessionHolder? = null
        val context = target as Context
        val shouldRegisterNativeVideoView = this.flag
        val playerHolder = secondary as PlayerHolder?
        val sessionState = value as MediaSessionState?
        val mediaMetricsManager: MediaMetricsManager? =
          context.getSystemService(
            Context.MEDIA_METRICS_SERVICE
          ) as MediaMetricsManager?
        if (mediaMetricsManager != null) {
          // A session is created only when the metrics service exists. Otherwise the holder stays
          // null and only the warning below is logged.
          queuedSessionMetrics = PlaybackSessionHolder(
            context,
            mediaMetricsManager.createPlaybackSession(),
          )
        }
        val queuedSessionHolder = queuedSessionMetrics
        if (queuedSessionHolder == null) {
          MediaLog.warn("ExoPlayerImpl", "MediaMetricsService unavailable.")
        } else {
          // When flag is set, the session is also registered with the player's session manager, so
          // playerHolder must then be non-null or the !! throws.
          if (shouldRegisterNativeVideoView) {
            playerHolder!!.sessionManager.registry
              .register(queuedSessionHolder)
          }
          val sessionId = queuedSessionHolder.session.sessionId
          // Locking sessionState makes the check and the write of the id one step. checkState
          // requires that no id was set before, so a second run for the same state fails the
          // check.
          synchronized(sessionState!!) {
            val idHolder = sessionState.playbackIdHolder
            val previousId = idHolder.value as LogSessionId?
            val none = LogSessionId.LOG_SESSION_ID_NONE
            CoreUtils.checkState(SessionUtils.isNone(previousId))
            idHolder.value = sessionId
          }
        }
        return
      }

      else -> {
        // flag picks login mode, where result is kept in realNameResult instead of being answered
        // here, or a plain open that is answered with success at once.
        val plugin = target as MsdkLoginPlugin
        val isLogin = this.flag
        val result = secondary as MethodChannel.Result
        val fullUrlOrJson = value as String?
        try {
          val wechatExtInfo = MsdkLoginPlugin.wechatLaunchExtInfo
          // The observer is installed before the web view is opened.
          MsdkBridge.setWebViewObserver(plugin::createWebViewObserver)
          if (isLogin) {
            // Only one login web view may be pending. A second call is rejected with webview_busy
            // and the first result stays in place.
            if (plugin.realNameResult != null) {
              result.error(
                "webview_busy",
                "another MSDK webview await is pending",
                null,
              )
              return
            }
            plugin.realNameResult = result
          }
          val invoked = MsdkBridge.invokePrajnaWebView(fullUrlOrJson)
          // The kept result is cleared only while it still refers to this call's result, so a
          // different pending result is not dropped.
          if (!invoked) {
            if (isLogin &&
              plugin.realNameResult ==
                result
            ) {
              plugin.realNameResult = null
            }
            result.error(
              "open_prajna_failed",
              "MSDKTools.openPrajnaWebView returned false",
              null,
            )
            return
          }
          // In login mode no success is sent here, and the result stays in realNameResult.
          if (!isLogin) {
            result.success(null)
          }
        } catch (t: Throwable) {
          // Any throwable, including one from the observer setup, is logged and reported as
          // open_prajna_failed after the same clearing of the kept result. A null message falls
          // back to a fixed text.
          Log.e("CnMsdk", "openPrajnaWebView failed: " + t.message, t)
          if (isLogin &&
            plugin.realNameResult ==
            result
          ) {
            plugin.realNameResult = null
          }
          val message = t.message
          result.error(
            "open_prajna_failed",
            if (message == null) "openPrajnaWebView failed" else message,
            null,
          )
        }
        return
      }
    }
  }
}
