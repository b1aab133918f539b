/*
 * Bridges a Flutter method channel to the MSDK login SDK and several related native services:
 * HttpDNS, TDM event reporting, TGPA, sharing and web views. A login call stores the Flutter reply
 * in pendingResult, arms a main-thread timeout and dispatches the channel login. MSDK callbacks
 * arrive through a reflective proxy observer and are reposted to the main handler into
 * handleLoginResult. OAuth return intents start a short getLoginRet polling loop, and
 * loginGeneration guards it against stale runnables. Completion goes through finishLogin, which
 * clears all per-login state before replying. Blocking native work runs on a cached thread pool;
 * once the engine detaches and the pool is shut down, later submissions get fallback replies.
 */
package app.msdk

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.syrotro.gcloud.msdk.api.login.MSDKLogin
import com.syrotro.gcloud.msdk.api.login.MSDKLoginObserver
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewObserver
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet

import app.login.NeedLoginRunnable

import e1.PollTask
import pigeon.webview.DeferredCallTask
import k6.FunctionRunnable
import startup.TgpaInitTask
import app.bridge.WatchdogAction
import app.payment.ReplyRunnable

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.lang.reflect.Proxy
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

/**
 * MSDK CN login bridge on the Flutter channel `modi_app/cn_msdk`.
 */
class MsdkLoginPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
  /**
   * Assigned in onAttachedToEngine; it is lateinit, so onDetachedFromEngine or any push to Flutter
   * before attachment would throw.
   */
  lateinit var channel: MethodChannel

  /** Cleared when the activity detaches. */
  var activityBinding: ActivityPluginBinding? = null
  /**
   * Flutter reply of the login or autoLogin in progress; non-null means a login is pending, and
   * almost every login step returns early when it is null. finishLogin is the only place that
   * replies to it and clears it.
   */
  @JvmField var pendingResult: MethodChannel.Result? = null
  /**
   * One-shot reply for an in-game realname check, consumed and nulled by onRealNameResult when no
   * login is pending.
   */
  var realNameResult: MethodChannel.Result? = null
  /**
   * Channel requested by the current login ("QQ", "WeChat", "Guest"); null in autoLogin mode,
   * which makes onNewIntentCheck ignore return intents.
   */
  @JvmField var activeChannel: String? = null
  /**
   * Switches handleLoginResult to the autoLogin code table, where 1001 fails at once instead of
   * being treated as intermediate.
   */
  @JvmField var autoLoginMode = false

  /**
   * Sticky for one login: set by a realname callback or a retCode 20, and it makes a later retCode
   * 2 count as a closed realname page rather than a user cancel.
   */
  var awaitingRealName = false

  /** Set when the user left the app during OAuth; reset with the login state. */
  @JvmField var leftApp = false

  /** Away duration (ms) after the user returns from OAuth. */
  var awayMs = 0L

  /** [awayMs] used for the quick-away check (`Long.MAX_VALUE` until the user returns). */
  var awayMsOrMax = Long.MAX_VALUE

  /** Set when a QQ / WeChat return intent arrives. */
  @JvmField var returnedFromApp = false

  /** Invalidates stale poll runnables. */
  var loginGeneration = 0

  /** Inflight OAuth getLoginRet poll — cancelled on resetLoginState. */
  var pollTask: PollTask? = null

  /** Inflight OAuth getLoginRet retry runnable — cancelled on resetLoginState. */
  var pendingRunnable: Runnable? = null
  /** Delayed cancel after OAuth return. */
  var cancelTask: PostReturnTask? = null
  /** Delayed getLoginRet poll while waiting for MSDK callback. */
  var delayedPollTask: LoginTimeoutTask? = null
  /** WeChat launch grace; cancel is deferred until it expires. */
  @JvmField var launchGraceUntil = 0L

  /**
   * Application context from the engine binding; the appContext() method falls back to the
   * activity when this is null.
   */
  var appContext: Context? = null

  /**
   * A single shared instance so that handler.removeCallbacks can find it again. A new instance per
   * post could never be removed, and stale timeouts would fire after the login had finished.
   */
  @JvmField val timeoutTask = LoginTimeoutTask(0, this)

  /**
   * All login state is touched from this main-thread handler, so observer callbacks and poll
   * runnables run in order with method calls.
   */
  @JvmField val handler = Handler(Looper.getMainLooper())

  /** Runs blocking native calls off the platform thread. */
  val dnsExecutor: ExecutorService = Executors.newCachedThreadPool()

  /**
   * Kept as fields so that the same instances can be removed from the activity binding on detach.
   */
  val newIntentListener = NewIntentForwarder(this)
  val activityResultListener = ActivityResultForwarder(this)
  val permissionResultListener = PermissionResultForwarder()

  /** Login observer that hands every MSDK login callback to [handleLoginResult] on the main thread. */
  fun createLoginObserver(): MSDKLoginObserver =
    Proxy.newProxyInstance(
      MSDKLoginObserver::class.java.classLoader,
      arrayOf(MSDKLoginObserver::class.java),
    ) { proxy, method, args ->
      when (method.name) {
        "equals" -> proxy === args?.firstOrNull()
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "MSDKLoginObserver"
        else -> {
          // Only the first argument is forwarded; it is treated as the MSDK ret object, and
          // handleLoginResult reads its fields reflectively. The post moves SDK-thread callbacks
          // onto the main thread.
          val ret = args?.firstOrNull()
          handler.post { handleLoginResult(ret) }
          // Callback methods get null back, so the proxy only suits observer methods that return
          // nothing.
          null
        }
      }
    } as MSDKLoginObserver

  /** WebView observer; callbacks go to SessionObserver, so a close answers an awaiting web view call. */
  fun createWebViewObserver(): MSDKWebViewObserver =
    Proxy.newProxyInstance(
      MSDKWebViewObserver::class.java.classLoader,
      arrayOf(MSDKWebViewObserver::class.java),
    ) { proxy, method, args ->
      when (method.name) {
        "equals" -> proxy === args?.firstOrNull()
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> "MSDKWebViewObserver"
        else -> {
          // Web view events never reach login state; SessionObserver answers the awaiting call on
          // close and logs the rest.
          Log.d("CnMsdk", "MSDK webview callback ${method.name}")
          SessionObserver(this).onWebViewOptNotify(args?.firstOrNull() as? MSDKWebViewRet)
          null
        }
      }
    } as MSDKWebViewObserver

  /**
   * Ends the current login. It logs diagnostics, cancels the timeout, resets all per-login state,
   * and then replies with an error when error is non-null or with map as success. The retCode,
   * openId and token read here only feed the log line.
   */
  fun finishLogin(
    map: Map<String, Any?>?,
    error: Pair<String, String?>?,
  ) {
    val code = (map?.get("retCode") as? Int) ?: -1
    val openId = (map?.get("openId") as? String)?.trim() ?: ""
    val token = (map?.get("token") as? String)?.trim() ?: ""

    val outcome = error?.first ?: "success"
    Log.i(
      "CnMsdk",
      "DIAG finishLogin outcome=$outcome retCode=$code activeChannel=$activeChannel " +
        "pending=${pendingResult != null} hasOpenId=${openId.isNotEmpty()} " +
        "hasToken=${token.isNotEmpty()} awaitingRealName=$awaitingRealName",
    )

    // Counts every call, including error endings and calls with no pending reply.
    statusFinishedCount++

    handler.removeCallbacks(timeoutTask)

    // The reply is captured before resetLoginState and the nulling below, so the stored slot is
    // always empty by the time Flutter is answered; a reentrant login started from the reply sees
    // no pending login.
    val reply = pendingResult
    resetLoginState()
    pendingResult = null
    // With no pending reply the call still resets state, which is why late callbacks after a
    // finished login are harmless.
    if (reply == null) return

    if (error != null) {
      reply.error(error.first, error.second, null)
      return
    }

    reply.success(map)
  }

  /**
   * Validates arguments, installs the observer factories, resets state, stores the reply, arms a
   * 300 000 ms (5 minute) timeout and then dispatches the MSDK login. Once pendingResult is set,
   * any failure goes through finishLogin so that the caller gets an error.
   */
  fun startLogin(
    call: MethodCall,
    result: MethodChannel.Result,
    qrOnly: Boolean,
  ) {
    val channel = call.argument<String>("channel") ?: ""
    if (channel.isEmpty()) {
      result.error("bad_args", "channel required (WeChat / QQ / Guest)", null)
      return
    }
    // Mirrors supportsQrLogin: only QQ and WeChat have a QR flow.
    if (qrOnly && channel != "QQ" && channel != "WeChat") {
      result.error("bad_args", "QR login only supports QQ / WeChat", null)
      return
    }
    // Only one login may be pending, because pendingResult holds a single reply.
    if (pendingResult != null) {
      result.error("login_in_progress", "another MSDK login is pending", null)
      return
    }
    // User must agree to the privacy policy before MSDK login.
    if (!privacyAgreed) {
      result.error("privacy_not_agreed", "User must agree to privacy policy before MSDK login", null)
      return
    }

    // Factories are set before any MSDK call so that callbacks of this login reach this instance.
    MsdkBridge.loginObserverFactory = ::createLoginObserver
    MsdkBridge.webViewObserverFactory = ::createWebViewObserver

    // Clears flags and queued runnables left by an earlier login; loginGeneration is bumped here
    // so that old poll runnables become stale.
    resetLoginState()

    activeChannel = channel
    pendingResult = result
    // Scheduled before dispatch, so a dispatch that never calls back still ends when timeoutTask
    // runs.
    handler.postDelayed(timeoutTask, 300_000L)

    try {
      MsdkBridge.applyUserAgreedPrivacyPolicy(true)
      // QQ asks for the "all" scope and WeChat for three snsapi scopes; any other channel, such as
      // Guest, passes an empty scope.
      val scope =
        when (channel) {
          "QQ" -> "all"
          "WeChat" -> "snsapi_userinfo,snsapi_friend,snsapi_message"
          else -> ""
        }
      val ctx = appContext()

      if (channel == "QQ") {
        // The QQ OpenSDK must initialise first; on failure the login ends with
        // qq_opensdk_not_ready and the SDK's own message when one is given.
        val qqRet = MsdkBridge.initQqSdk(ctx)
        if (!qqRet.first) {
          finishLogin(
            null,
            Pair(
              "qq_opensdk_not_ready",
              qqRet.second ?: "QQ OpenSDK not ready before MSDK login",
            ),
          )
          return
        }
      }

      // Without WeChat installed the login falls back to the QR flow.
      if (qrOnly || (channel == "WeChat" && !MsdkBridge.isChannelInstalled(ctx, channel))) {
        Log.i(
          "CnMsdk",
          if (qrOnly) {
            "MSDK QR login requested channel=$channel"
          } else {
            "WeChat not installed — using MSDK QR login"
          },
        )
        MsdkBridge.loginWithQr(channel, scope)
      } else {
        MsdkBridge.loginWithChannel(channel, scope, "")
        Log.i("CnMsdk", "MSDKLogin.login(channel=$channel) dispatched")
      }

      if (channel == "WeChat") {
        // Gives WeChat 5 000 ms to come to the foreground. During this window pollOauthReturn
        // keeps retrying instead of treating the resume as a cancel.
        launchGraceUntil = System.currentTimeMillis() + 5_000L
      }
      MsdkBridge.scheduleReapplyPrivacyGrant(channel)
    } catch (t: Throwable) {
      Log.e("CnMsdk", "MSDKLogin.login failed: ${t.message}", t)
      // A Throwable without a message still gets a fixed text, so Flutter never receives a null
      // error detail here.
      val msg = t.message
      finishLogin(
        null,
        Pair("login_failed", if (msg == null) "login dispatch failed" else msg),
      )
    }
  }

  /**
   * Handles a realname callback (methodNameID 138). With no login pending, it is an in-game check:
   * it is answered to realNameResult and pushed to Dart. During a login, a failure is either
   * recovered or ends the login, and success re-reads the login ret to decide whether to finish.
   */
  fun onRealNameResult(code: Int, msg: String?) {
    if (pendingResult == null) {
      Log.i("CnMsdk", "in-game realname retCode=$code → Flutter")
      // The synthetic reply mirrors the shape of an MSDK ret, with msgType 100 and methodNameID
      // 138, so that Dart can parse it like a native callback.
      realNameResult?.let { p ->
        realNameResult = null
        p.success(
          mapOf(
            "msgType" to 100,
            "retCode" to code,
            "methodNameID" to 138,
            "msgJsonData" to "",
          ),
        )
      }
      // The push runs even when there was no realNameResult to answer; an exception from
      // invokeMethod is logged and swallowed.
      runCatching {
        channel.invokeMethod(
          "onInGameRealName",
          mapOf("retCode" to code),
        )
      }.onFailure { Log.w("CnMsdk", "push onInGameRealName failed: ${it.message}") }
      return
    }

    // Marks the login so that a following retCode 2 login callback is routed to realname recovery.
    awaitingRealName = true
    Log.i("CnMsdk", "MSDK realname methodId=138 retCode=$code")

    if (code != 0) {
      // Recovery can still finish the login if MSDK already holds an openId and token, for example
      // when the user closed the realname page after logging in.
      if (tryRealNameRecovery(code)) return
      // retCode 2 without a usable login leaves the login pending; the timeout or a later callback
      // ends it.
      if (code == 2) {
        Log.i("CnMsdk", "MSDK realname H5 dismissed retCode=2, no usable login yet — keep waiting")
        return
      }
      finishLogin(
        null,
        Pair("realname_failed", msg?.takeIf { it.isNotBlank() } ?: "实名认证未完成"),
      )
      return
    }

    // A successful realname does not carry the login data itself, so the current login ret is
    // fetched and converted here.
    val loginPayload = MsdkBridge.buildLoginResult(MsdkBridge.getLoginRet())
    val finalCode = loginPayload["retCode"] as? Int ?: -1

    if (finalCode == 0) {
      bindOpenIdToHttpDns(loginPayload)
      finishLogin(loginPayload, null)
      return
    }

    // Non-zero means MSDK has not finished logging in yet; a later login callback with retCode 0
    // completes the flow.
    Log.i(
      "CnMsdk",
      "MSDK realname ok, waiting for login retCode=0 (current=$finalCode)",
    )
  }

  /**
   * Binds HttpDNS to the MSDK-wide openId only, on the executor because the native call blocks.
   * The result of submitToExecutor is ignored, so after shutdown the binding is silently skipped.
   */
  fun bindOpenIdToHttpDns(data: Map<String, Any?>) {
    // HttpDNS 只绑定 MSDK 统一 openid，不用渠道 openId。
    val msdkOpenId = data["openId"] as? String
    if (!msdkOpenId.isNullOrEmpty()) {
      Log.i("CnMsdk", "登录成功，准备绑定 HttpDNS openId（MSDK gopenid，len=${msdkOpenId.length}）")
      val ctx = appContext()
      submitToExecutor(WatchdogAction(1, ctx, msdkOpenId))
      return
    }
    // channelOpenId is only read to make the log line say whether a channel id existed.
    val channelOpenId = data["channelOpenId"] as? String
    Log.w(
      "CnMsdk",
      "登录成功但 openId 为空，跳过 HttpDNS setOpenId" +
        "（channelOpenId=${if (channelOpenId.isNullOrEmpty()) "也为空" else "有，但 HttpDNS 用 MSDK 统一 openid"}）",
    )
  }

  /**
   * Decides whether the stored login ret is good enough to finish the login despite a non-zero
   * realname or cancel code. It returns true only after it has replied through finishLogin.
   * Example: realNameRet 2, loginCode 20, channel "QQ" requested "QQ", openId and token set leads
   * to a success reply with retCode rewritten to 0.
   */
  fun tryRealNameRecovery(realNameRet: Int): Boolean {
    val ret = MsdkBridge.getLoginRet()
    var data: Map<String, Any?> = MsdkBridge.buildLoginResult(ret)
    val openId = (data["openId"] as? String)?.trim().orEmpty()
    val moduleToken = (data["token"] as? String)?.trim().orEmpty()
    // Both an openId and a token are required; with either missing the caller falls back to
    // waiting or failing.
    if (openId.isEmpty() || moduleToken.isEmpty()) {
      Log.i(
        "CnMsdk",
        "DIAG realname recovery realNameRet=$realNameRet loginCode=${data["retCode"]} " +
          "channel=${data["channel"]} requested=$activeChannel " +
          "hasOpenId=${openId.isNotEmpty()} hasToken=${moduleToken.isNotEmpty()}",
      )
      return false
    }

    val loginCode = data["retCode"] as? Int ?: -1
    // Only 0 (done) and 20 (needs realname) are recoverable; any other login code is rejected.
    if (loginCode != 0 && loginCode != 20) {
      Log.i("CnMsdk", "DIAG realname recovery rejected realNameRet=$realNameRet loginCode=$loginCode")
      return false
    }

    val actualChannel = (data["channel"] as? String).orEmpty()
    val requested = activeChannel.orEmpty()
    Log.i(
      "CnMsdk",
      "DIAG realname recovery realNameRet=$realNameRet loginCode=$loginCode channel=$actualChannel requested=$requested hasOpenId=${openId.isNotEmpty()} hasToken=${moduleToken.isNotEmpty()}",
    )
    // A mismatch is rejected only when both channel names are known; an empty one on either side
    // passes.
    if (actualChannel.isNotEmpty() && requested.isNotEmpty() && actualChannel != requested) {
      return false
    }

    if (loginCode != 0) {
      // A stored retCode 20 is accepted only when the realname page was dismissed (realNameRet 2);
      // for example, realNameRet 1 with loginCode 20 returns false.
      if (realNameRet != 2) return false
      // A dismissed realname H5 with gopenid + token still counts as a successful login.
      data = data.toMutableMap().also { map ->
        map["retCode"] = 0
        // toMutableMap copies, so the original map from buildLoginResult is left unchanged. The
        // nested raw map is copied and patched too, so both retCode values read 0; if raw is not a
        // map it is left as it was.
        @Suppress("UNCHECKED_CAST")
        (data["raw"] as? Map<String, Any?>)?.toMutableMap()?.also { raw ->
          raw["retCode"] = 0
          map["raw"] = raw
        }
      }
    }

    Log.i(
      "CnMsdk",
      "MSDK realname H5 retCode=$realNameRet loginCode=$loginCode has gopenid+token — continue login",
    )
    bindOpenIdToHttpDns(data)
    finishLogin(data, null)
    return true
  }

  /** Resume from getLoginRet() when no MSDK callback arrived. */
  fun resumeFromLoginRet() {
    // Lets a caller finish a login from the stored ret when no observer callback arrived; a null
    // ret changes nothing.
    if (pendingResult == null) return
    MsdkBridge.getLoginRet()?.let { handleLoginResult(it) }
  }

  /**
   * Reads MSDKLogin.getLoginRet through reflection as a static call and feeds it to
   * handleLoginResult. It returns true when no login is pending afterwards, and false when the
   * call failed, returned null, or the login is still pending.
   */
  fun pollGetLoginRet(): Boolean {
    if (pendingResult == null) return true
    val ret =
      runCatching {
        MSDKLogin::class.java.getMethod("getLoginRet").invoke(null)
      }.onFailure {
        Log.w("CnMsdk", "MSDKLogin.getLoginRet poll failed: ${it.message}")
      }.getOrNull() ?: return false
    handleLoginResult(ret)
    return pendingResult == null
  }

  /**
   * After OAuth return, poll MSDK briefly; without a final login ret the login
   * ends with a `CANCELED` error.
   */
  fun schedulePostReturnCheck() {
    // The pre-increment gives the new poll a generation that any older PollTask or DelayedRetry
    // can no longer match.
    val gen = ++loginGeneration

    pollTask?.let { handler.removeCallbacks(it) }
    pendingRunnable?.let { handler.removeCallbacks(it) }
    pendingRunnable = null
    // Also drops a post-return cancel or delayed poll from an earlier return, so only this check
    // can end the login.
    cancelScheduledTasks()

    val task = PollTask(gen, this)
    pollTask = task
    // The first poll runs 470 ms after the return intent, giving MSDK time to deliver its own
    // callback.
    handler.postDelayed(task, 470L)
  }

  /**
   * Last stage after an OAuth return. It schedules a PostReturnTask 1 500 ms out and starts the
   * 500 ms getLoginRet polling, so that a late final ret can still win before the cancel runs.
   */
  fun schedulePostReturnCancel(channel: String) {
    cancelScheduledTasks()
    Log.i(
      "CnMsdk",
      "$channel OAuth: schedule post-return cancel in 1500ms (awayMs=$awayMsOrMax)",
    )
    val task = PostReturnTask(this, channel, 0)
    cancelTask = task
    handler.postDelayed(task, 1500L)
    // Called after cancelTask is set, because schedulePoll does nothing while cancelTask is null.
    schedulePoll(this)
  }

  /**
   * Removes and forgets both the post-return cancel and the delayed poll; it is safe to call when
   * neither is set.
   */
  fun cancelScheduledTasks() {
    cancelTask?.let { handler.removeCallbacks(it) }
    cancelTask = null
    delayedPollTask?.let { handler.removeCallbacks(it) }
    delayedPollTask = null
  }

  /**
   * One poll step after an OAuth return. It decides between retrying, moving to the post-return
   * cancel, or cancelling at once. The checks run in order: stale generation or no pending login,
   * a final ret, a returned channel app, WeChat launch grace, leaving the app, and otherwise
   * cancel.
   */
  fun pollOauthReturn(generation: Int, attempt: Int) {
    if (generation != loginGeneration || pendingResult == null) return
    val srcChannel = activeChannel ?: return
    // A true result means the login already ended, or nothing is pending.
    if (pollGetLoginRet()) return

    val quick = isQuickAway()
    // Example: awayMsOrMax 1 500 counts as quick, so pollMax is 6; Long.MAX_VALUE (not yet
    // returned) is not quick, so pollMax is 12.
    val pollMax = if (quick) 6 else 12

    // A QQ or WeChat return intent arrived: keep retrying every 200 ms with this generation until
    // attempt reaches pollMax.
    if (returnedFromApp) {
      if (attempt >= pollMax) {
        Log.i(
          "CnMsdk",
          "$srcChannel OAuth: return poll window ended without final ret — enter post-return wait " +
            "(pollMax=$pollMax, quickAway=$quick, awayMs=$awayMsOrMax)",
        )
        schedulePostReturnCancel(srcChannel)
        return
      }
      pendingRunnable = DelayedRetry(this, generation, attempt, 0).also {
        handler.postDelayed(it, 200L)
      }
      return
    }

    // WeChat may resume this activity before its own UI shows, so an early resume inside the grace
    // window is retried instead of cancelled.
    if (activeChannel == "WeChat" && System.currentTimeMillis() < launchGraceUntil) {
      Log.d("CnMsdk", "WeChat OAuth: launch grace active — defer cancel")
      pendingRunnable = DelayedRetry(this, generation, attempt, 1).also {
        handler.postDelayed(it, 200L)
      }
      return
    }

    // The user left during OAuth and came back without a return intent; polling continues the same
    // way, because the ret may still arrive.
    if (leftApp) {
      if (attempt >= pollMax) {
        Log.i(
          "CnMsdk",
          "$srcChannel OAuth: left app and returned — enter post-return wait " +
              "(pollMax=$pollMax, quickAway=$quick, awayMs=$awayMsOrMax)",
        )
        schedulePostReturnCancel(srcChannel)
        return
      }

      Log.d(
        "CnMsdk",
        "$srcChannel OAuth: left app and returned — poll getLoginRet (attempt=$attempt)",
      )
      pendingRunnable = DelayedRetry(this, generation, attempt, 2).also {
        handler.postDelayed(it, 200L)
      }
      return
    }

    Log.i(
      "CnMsdk",
      "$srcChannel OAuth: resumed without channel return (back / app switcher / home, " +
          "awaitingRealName=$awaitingRealName) — cancel",
    )
    // No return intent, no grace and no leaving the app: the resume is treated as back, the app
    // switcher or home, and the login ends at once with CANCELED.
    finishLogin(null, Pair("CANCELED", MsdkBridge.loginCancelledMessage(srcChannel)))
  }

  /**
   * True only for a measured away time of 1 to 1 999 ms; zero and the Long.MAX_VALUE default are
   * both excluded.
   */
  fun isQuickAway(): Boolean =
    awayMsOrMax in 1L until 2000L

  /**
   * Clears every per-login flag and queued runnable, and bumps loginGeneration so that runnables
   * already running drop out. It does not touch pendingResult or timeoutTask; callers clear or set
   * those themselves.
   */
  fun resetLoginState() {
    loginGeneration++
    pollTask?.let { handler.removeCallbacks(it) }
    pollTask = null
    pendingRunnable?.let { handler.removeCallbacks(it) }
    pendingRunnable = null
    cancelScheduledTasks()
    leftApp = false
    awayMs = 0L
    awayMsOrMax = Long.MAX_VALUE
    returnedFromApp = false
    launchGraceUntil = 0L
    activeChannel = null
    autoLoginMode = false
    awaitingRealName = false
  }

  /**
   * Removes exactly the listener instances added in onAttachedToActivity and drops the binding, so
   * the activity fallback in appContext() returns null afterwards.
   */
  fun detachActivityListeners() {
    activityBinding?.removeOnNewIntentListener(newIntentListener)
    activityBinding?.removeActivityResultListener(activityResultListener)
    activityBinding?.removeRequestPermissionsResultListener(permissionResultListener)
    activityBinding = null
  }

  /**
   * Prefers the engine's application context and falls back to the attached activity's application
   * context; it is null when neither is available.
   */
  fun appContext(): Context? = appContext ?: activityBinding?.activity?.applicationContext

  /**
   * Detects a return from the QQ or WeChat app through the new intent's data, compared in
   * lowercase. A match sets returnedFromApp and starts the post-return check. Intents for other
   * channels, or with no login pending, are ignored.
   */
  fun onNewIntentCheck(intent: Intent?) {
    if (pendingResult == null) return
    when (activeChannel) {
      "QQ" -> {
        val data = intent?.dataString?.lowercase().orEmpty()
        if (data.contains("tencent") || data.contains("qq")) {
          returnedFromApp = true
          if (pendingResult != null) schedulePostReturnCheck()
        }
      }
      "WeChat" -> {
        val scheme = intent?.data?.scheme?.lowercase().orEmpty()
        val data = intent?.dataString?.lowercase().orEmpty()
        // WeChat returns are matched by a scheme starting with "wx" or by data containing "weixin"
        // or "/app/".
        if (scheme.startsWith("wx") || data.contains("weixin") || data.contains("/app/")) {
          returnedFromApp = true
          if (pendingResult != null) schedulePostReturnCheck()
        }
      }
    }
  }

  /**
   * Central router for MSDK login callbacks. Realname callbacks (methodNameID 138) go to
   * onRealNameResult, and other rets are judged by retCode against the autoLogin or interactive
   * table. A ret whose methodNameID cannot be read counts as 0 and is handled as a login callback.
   */
  fun handleLoginResult(ret: Any?) {
    val methodId = ret?.let { MsdkBridge.readReflectiveField(it, "methodNameID") as? Int } ?: 0
    // methodNameID 138 is the realname callback.
    if (methodId == 138) {
      val data = MsdkBridge.buildLoginResult(ret)
      val actualChannel = data["channel"]
      val requested = activeChannel
      val hasOpenId = !(data["openId"] as? String).isNullOrBlank()
      val hasToken = !(data["token"] as? String).isNullOrBlank()
      Log.i(
        "CnMsdk",
        "DIAG login callback methodId=$methodId retCode=${data["retCode"]} channel=$actualChannel " +
          "activeChannel=$requested hasOpenId=$hasOpenId hasToken=$hasToken " +
          "pending=${pendingResult != null} auto=$autoLoginMode awaitingRealName=$awaitingRealName",
      )
      // A realname ret without an integer retCode becomes -1, which onRealNameResult treats as a
      // failure.
      val realNameRet = data["retCode"] as? Int ?: -1
      onRealNameResult(realNameRet, data["retMsg"] as? String)
      return
    }

    val data = MsdkBridge.buildLoginResult(ret)
    val code = data["retCode"] as? Int ?: -1
    val actualChannel = data["channel"]
    val requested = activeChannel
    val hasOpenId = !(data["openId"] as? String).isNullOrBlank()
    val hasToken = !(data["token"] as? String).isNullOrBlank()
    Log.i(
      "CnMsdk",
      "DIAG login callback methodId=$methodId retCode=$code channel=$actualChannel " +
        "activeChannel=$requested hasOpenId=$hasOpenId hasToken=$hasToken " +
        "pending=${pendingResult != null} auto=$autoLoginMode awaitingRealName=$awaitingRealName",
    )

    // retCode 20 means MSDK needs realname first; the flag stays set until resetLoginState.
    if (code == 20) {
      awaitingRealName = true
    }

    // Applies in both modes: once realname has been requested, a retCode 2 may be the realname
    // page closing, so recovery is tried before any cancel.
    if (code == 2 &&
      awaitingRealName &&
      tryRealNameRecovery(code)
    ) {
      return
    }
    if (code == 2 && awaitingRealName) {
      Log.i("CnMsdk", "MSDK login retCode=2 after realname H5, no usable login yet — keep waiting")
      return
    }

    // autoLogin table: 1001 (no cached login) fails at once, 20 re-arms a 5 minute timeout in
    // place of the 15 s one, 22 and 28 keep waiting, 0 succeeds, and any other code fails with the
    // SDK message or a text that includes the code.
    if (autoLoginMode) {
      when (code) {
        1001 -> {
          Log.i("CnMsdk", "MSDK autoLogin: no cached login (retCode=1001) — fail immediately")
          finishLogin(null, Pair("no_cached_login", "MSDK autoLogin: no cached login"))
        }
        20 -> {
          Log.i("CnMsdk", "MSDK autoLogin retCode=20 NEED_REALNAME — wait MSDK realname H5")
          handler.removeCallbacks(timeoutTask)
          handler.postDelayed(timeoutTask, 300_000L)
        }
        22, 28 ->
          Log.d("CnMsdk", "MSDK autoLogin intermediate retCode=$code, keep waiting")
        0 -> {
          bindOpenIdToHttpDns(data)
          finishLogin(data, null)
        }
        else ->
          finishLogin(null, Pair("auto_login_failed", (data["retMsg"] as? String) ?: "MSDK autoLogin failed ($code)"))
      }
      return
    }

    // Interactive table: 2 is a user cancel, 20 re-arms the 5 minute timeout, 1001, 22 and 28 keep
    // waiting, and 0 succeeds after the HttpDNS binding.
    when (code) {
      2 -> {
        // The cancel message uses the channel reported by MSDK and falls back to the requested
        // channel when none is reported.
        val cancelCh = (data["channel"] as? String).orEmpty()
          .ifEmpty { activeChannel.orEmpty() }
        finishLogin(
          null,
          Pair("CANCELED", MsdkBridge.loginCancelledMessage(cancelCh)),
        )
      }
      20 -> {
        Log.i("CnMsdk", "MSDK login retCode=20 NEED_REALNAME — wait MSDK realname H5")
        handler.removeCallbacks(timeoutTask)
        handler.postDelayed(timeoutTask, 300_000L)
      }
      1001, 22, 28 -> {
        Log.d("CnMsdk", "MSDK login intermediate retCode=$code, keep waiting")
      }
      0 -> {
        bindOpenIdToHttpDns(data)
        finishLogin(data, null)
      }
      else -> finishLogin(data, null)
    }
  }

  /**
   * Wraps the task and runs it on dnsExecutor. It returns false when the pool is shut down or
   * rejects the task, and callers then send their own fallback reply.
   */
  fun submitToExecutor(function: () -> Any?): Boolean {
    if (dnsExecutor.isShutdown) {
      Log.w("CnMsdk", "dnsExecutor 已关闭，跳过任务提交（App 可能正在退出）")
      return false
    }
    return try {
      dnsExecutor.execute(FunctionRunnable(function, 1))
      true
    } catch (e: RejectedExecutionException) {
      Log.w("CnMsdk", "dnsExecutor 拒绝任务（App 可能正在退出）：${e.message}")
      false
    }
  }

  /**
   * Also used on re-attach after a configuration change, so listeners and lifecycle observers are
   * registered again on the new activity.
   */
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // Register intent, activity result and permission listeners on the new activity.
    activityBinding = binding
    binding.addOnNewIntentListener(newIntentListener)
    binding.addActivityResultListener(activityResultListener)
    binding.addRequestPermissionsResultListener(permissionResultListener)
    MsdkBridge.registerLifecycleObservers()
    Log.i("CnMsdk", "onAttachedToActivity: activity=${binding.activity.javaClass.simpleName}")
  }

  /**
   * Creates the channel, stores the application context and publishes this instance as
   * activeInstance for code that reaches the plugin statically.
   */
  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(binding.binaryMessenger, "modi_app/cn_msdk")
    channel.setMethodCallHandler(this)
    appContext = binding.applicationContext
    activeInstance = this
    // This engine's plugin takes over the MSDK observers at its first login or web view.
    MsdkBridge.loginObserverRegistered = false
    MsdkBridge.webViewObserverRegistered = false
    MsdkBridge.ensurePluginsLoaded()
    Log.i("CnMsdk", "onAttachedToEngine: channel=modi_app/cn_msdk native_loaded=$nativeLoaded")
  }

  /**
   * A full detach and a configuration-change detach clear listeners the same way; the login itself
   * stays pending.
   */
  override fun onDetachedFromActivity() {
    detachActivityListeners()
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // Drop the binding; re-attached activity will install a fresh one.
    detachActivityListeners()
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clears the static reference only if it still points here, so a newer engine's plugin is left
    // in place.
    if (activeInstance === this) activeInstance = null
    resetLoginState()
    channel.setMethodCallHandler(null)
    appContext = null

    // After shutdownNow, every executor-backed method call falls back to its default reply through
    // submitToExecutor.
    dnsExecutor.shutdownNow()
  }

  /**
   * Dispatches channel methods. Login methods run inline on the platform thread, SDK UI and login
   * actions are posted to the main handler, and blocking native work goes to the executor with a
   * fallback reply if it cannot be queued.
   */
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      "initialize" -> {
        MsdkBridge.ensurePluginsLoaded()
        MsdkBridge.registerLifecycleObservers()
        Log.i(
          "CnMsdk",
          "initialize: native_loaded=$nativeLoaded " +
            "observers=$observersRegistered",
        )
        result.success(null)
      }
      "getLoginRet" -> {
        val ret = MsdkBridge.getLoginRet()
        // No stored ret is reported as retCode 1001 with an empty channel, the same code autoLogin
        // treats as "no cached login".
        if (ret == null) {
          result.success(
            mapOf(
              "retCode" to 1001,
              "retMsg" to "No login data",
              "channel" to "",
            ),
          )
        } else {
          result.success(MsdkBridge.buildLoginResult(ret))
        }
      }
      "login" -> startLogin(call, result, qrOnly = false)
      "qrLogin" -> startLogin(call, result, qrOnly = true)
      "autoLogin" -> {
        if (pendingResult != null) {
          result.error("login_in_progress", "another MSDK login is pending", null)
          return
        }
        // Same privacy gate as login.
        if (!privacyAgreed) {
          result.error("privacy_not_agreed", "User must agree to privacy policy before MSDK autoLogin", null)
          return
        }

        // autoLogin installs only the login observer factory; the web view factory is left
        // unchanged.
        MsdkBridge.loginObserverFactory = ::createLoginObserver

        resetLoginState()
        autoLoginMode = true
        // A null channel means return intents and the channel-mismatch check are skipped for this
        // login.
        activeChannel = null
        pendingResult = result
        // autoLogin gets only a 15 000 ms timeout; a retCode 20 later replaces it with the 5
        // minute one.
        handler.postDelayed(timeoutTask, 15_000L)
        handler.post(LoginTimeoutTask(1, this))
      }
      "cancelPendingLogin" -> {
        // The cancel and logout requests run on the main handler, in order with login callbacks.
        handler.post(LogoutTask(this, result, 1))
      }
      "logoutMsdkSession" -> {
        MsdkBridge.ensurePluginsLoaded()
        handler.post(LogoutTask(this, result, 0))
      }
      "isChannelAppInstalled" -> {
        val channel = call.argument<String>("channel").orEmpty()
        if (channel.isEmpty()) {
          result.error("bad_args", "channel required", null)
          return
        }

        result.success(MsdkBridge.isChannelInstalled(appContext(), channel))
      }
      "shareLink" -> {
        val scene = call.argument<String>("scene")?.takeIf { it.isNotEmpty() }
        val url = call.argument<String>("link")?.takeIf { it.isNotEmpty() }
        if (scene == null || url == null) {
          result.error("bad_args", "scene and link required", null)
          return
        }
        val title = call.argument<String>("title").orEmpty()
        val desc = call.argument<String>("desc").orEmpty()
        val thumbPath = call.argument<String>("thumbPath")
        val thumbUrl = call.argument<String>("thumbUrl")
        // QQ share needs a foreground Activity; other shares fall back to the application context.
        val isQq = scene.startsWith("qq")
        val activity = activityBinding?.activity
        val ctx = if (isQq) activity else (activity ?: appContext())
        if (isQq && ctx == null) {
          Log.w("CnMsdk", "shareLink: QQ share blocked — no foreground Activity")
          // A missing Activity is reported as a success reply with retCode -1, not as a channel
          // error.
          result.success(
            mapOf(
              "retCode" to -1,
              "retMsg" to "Activity required for QQ share",
            ),
          )
          return
        }
        handler.post(
          FriendShareTask(
            scene,
            title,
            desc,
            url,
            thumbPath,
            thumbUrl,
            ctx,
            result,
          ),
        )
      }
      "reportTdmEvent" -> {
        val eventName = call.argument<String>("eventName")?.trim().orEmpty()
        if (eventName.isEmpty()) {
          result.error("bad_args", "eventName required", null)
          return
        }

        val fields = call.argument<Map<String, Any?>>("fields")
        MsdkBridge.ensurePluginsLoaded()
        val ctx = appContext()
        val task = ReportTask(ctx, eventName, fields, this, result)
        val submitted = submitToExecutor(task)

        // If the executor is gone, Flutter still gets an answer: ok false with code -5.
        if (!submitted) {
          result.success(
            mapOf(
              "ok" to false,
              "code" to -5,
              "message" to "executor_shutdown",
            ),
          )
        }
      }
      "resolveHost" -> {
        val domain = call.argument<String>("domain")?.takeIf { it.isNotEmpty() }
        if (domain == null) {
          result.error("bad_args", "domain required", null)
          return
        }
        val ctx = appContext()
        val inserted = submitToExecutor(DnsResolveTask(ctx, domain, this, result, 0))
        if (!inserted) {
          // Fallback reply when the executor is shut down: both address fields are the string "0".
          result.success(mapOf("ipv4" to "0", "ipv6" to "0"))
        }
      }
      "setHttpDnsOpenId" -> {
        val openId = call.argument<String>("openId")?.takeIf { it.isNotEmpty() }
        if (openId == null) {
          result.error("bad_args", "openId required", null)
          return
        }
        val ctx = appContext()
        // The same task type as resolveHost, with mode 1 and the openId in place of the domain.
        val inserted =
          submitToExecutor(DnsResolveTask(ctx, openId, this, result, 1))
        if (!inserted) {
          result.success(null)
        }
      }
      "getTgpaXid" -> {
        val ctx = appContext()
        val privacy = privacyAgreed
        val inserted = submitToExecutor(XidSupplier(ctx, privacy, this, result))
        if (!inserted) result.success(null)
      }
      "tgpaUpdateOpenId" -> {
        val openId = call.argument<String>("openId").orEmpty()
        val ctx = appContext()
        val privacy = privacyAgreed
        // The openId is stored under the TGPA lock and then reported; an empty openId is accepted
        // but only replied to.
        if (openId.isNotEmpty()) {
          synchronized(TgpaBridge.lock) {
            TgpaBridge.pendingOpenId = openId
          }
          TgpaBridge.init(ctx, privacy)
          TgpaBridge.reportPending()
        }
        result.success(null)
      }
      "tgpaUpdateDeviceBind" -> {
        val fields = call.argument<Map<String, Any?>>("fields") ?: emptyMap()
        val ctx = appContext()
        val privacy = privacyAgreed
        // The fields are copied into a new HashMap, so later changes to the argument map cannot
        // affect the pending report.
        if (fields.isNotEmpty()) {
          synchronized(TgpaBridge.lock) {
            TgpaBridge.pendingUserInfo = HashMap(fields)
          }
          TgpaBridge.init(ctx, privacy)
          TgpaBridge.reportPending()
        }
        result.success(null)
      }
      "tgpaUpdateScene" -> {
        // A missing scene defaults to 0. When TGPA has no SDK instance, the update is only logged,
        // and reflection failures are logged and swallowed; Flutter always gets null.
        val sceneId = call.argument<Int>("scene") ?: 0
        TgpaBridge.init(appContext(), privacyAgreed)
        val sdk = TgpaBridge.sdkInstance
        if (sdk == null) {
          TgpaBridge.log("scene=$sceneId skip")
        } else {
          try {
            val fn = sdk.javaClass.getMethod("updateGameInfo", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            fn.invoke(sdk, 4, sceneId)
            TgpaBridge.log("scene=$sceneId")
          } catch (_: Throwable) {
            TgpaBridge.log("scene=$sceneId fail")
          }
        }
        result.success(null)
      }
      "initTgpa" -> {
        // TGPA init runs on a background thread once privacy is agreed.
        val ctx = appContext()
        val privacy = privacyAgreed
        // Init starts at most once: it is skipped when an SDK instance exists or init already
        // started. Without privacy consent the skip is logged a single time.
        if (TgpaBridge.sdkInstance == null && !TgpaBridge.initStarted) {
          if (!privacy) {
            if (!TgpaBridge.privacySkipLogged) {
              TgpaBridge.privacySkipLogged = true
              Log.i("TGPA", "[TGPA] init skip privacy")
            }
          } else {
            // With no context this replies null and returns before initStarted is set, so a later
            // call can still start init.
            val appCtx = ctx?.applicationContext ?: return result.success(null)
            TgpaBridge.initStarted = true
            Thread(TgpaInitTask(appCtx, 2)).start()
          }
        }
        result.success(null)
      }
      "gatherPlayerloginDeviceIdentifiers" -> {
        MsdkBridge.ensurePluginsLoaded()
        val ctx = appContext()
        val inserted = submitToExecutor(DeviceIdCollector(ctx, this, result, 1))
        if (!inserted) result.success(null)
      }
      "isHttpDnsAvailable" -> {
        val ctx = appContext()
        // Without a context the answer is false at once, without using the executor.
        if (ctx == null) {
          result.success(false)
        } else {
          val inserted = submitToExecutor(DeviceIdCollector(ctx, this, result, 0))
          if (!inserted) result.success(false)
        }
      }
      "setUserAgreedPrivacyPolicy" -> {
        // A missing flag counts as not agreed, so this call can also withdraw consent.
        val agreed = call.argument<Boolean>("agreed") ?: false
        MsdkBridge.ensurePluginsLoaded()
        MsdkBridge.applyUserAgreedPrivacyPolicy(agreed)
        result.success(null)
      }
      "openWebViewUrl" -> {
        val jsonStr = call.argument<String>("url")?.takeIf { it.isNotEmpty() }
        if (jsonStr == null) {
          result.error("bad_args", "url required", null)
          return
        }
        // Defaults: screenType 1, full screen, no URL encoding, in-app view, and no waiting for
        // close.
        val screenType = call.argument<Int>("screenType") ?: 1
        val isFullScreen = call.argument<Boolean>("isFullScreen") ?: true
        val isUseUrlEncode = call.argument<Boolean>("isUseUrlEncode") ?: false
        val extraJson = call.argument<String>("extraJson") ?: ""
        val isBrowser = call.argument<Boolean>("isBrowser") ?: false
        val awaitClose = call.argument<Boolean>("awaitClose") ?: false
        handler.post(
          OpenWebViewTask(
            this,
            awaitClose,
            result,
            jsonStr,
            screenType,
            isFullScreen,
            isUseUrlEncode,
            extraJson,
            isBrowser,
          ),
        )
      }
      "openPrajnaWebView" -> {
        val jsonStr = call.argument<String>("jsonStr")?.takeIf { it.isNotEmpty() }
        if (jsonStr == null) {
          result.error("bad_args", "jsonStr required", null)
          return
        }
        val awaitClose = call.argument<Boolean>("awaitClose") ?: false
        handler.post(
          DeferredCallTask(
            2,
            this,
            result,
            jsonStr,
            awaitClose,
          ),
        )
      }
      "isMsdkWebViewModuleAvailable" -> {
        // Reports true whenever a context exists; the web view module itself is not probed.
        val ctx = appContext()
        if (ctx == null) {
          result.success(false)
        } else {
          Log.i("CnMsdk", "isMsdkWebViewModuleAvailable=true")
          result.success(true)
        }
      }
      "getMsdkOpenId" -> {
        handler.post(NeedLoginRunnable(result, 3))
      }
      "consumeWeChatLaunchExtInfo" -> {
        // Read-and-clear: the first call gets the stored launch info and later calls get null
        // until it is set again.
        val info = wechatLaunchExtInfo
        wechatLaunchExtInfo = null
        result.success(info)
      }
      "getEncodeUrl" -> {
        val inputUrl = call.argument<String>("url")?.takeIf { it.isNotEmpty() }
        if (inputUrl == null) {
          result.error("bad_args", "url required", null)
          return
        }
        handler.post(ReplyRunnable(inputUrl, 3, result))
      }
      else -> result.notImplemented()
    }
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    onAttachedToActivity(binding)
  }

  companion object {
    /** Number of finished logins. */
    @JvmField @Volatile var statusFinishedCount = 0
    @JvmField @Volatile var sdkReady = false
    @JvmField @Volatile var pluginsReady = false
    @JvmField @Volatile var realNameShown = false
    @JvmField @Volatile var privacyAgreed = false
    @JvmField @Volatile var nativeLoaded = false
    @JvmField @Volatile var observersRegistered = false
    @JvmField @Volatile var activeInstance: MsdkLoginPlugin? = null
    @JvmField @Volatile var pluginsLoaded = false
    @JvmField @Volatile var lifecycleRegistered = false
    @JvmField @Volatile var lastInitError: String? = null
    @JvmField @Volatile var gcloudInited = false
    @JvmField @Volatile var wechatLaunchExtInfo: String? = null
    @JvmField @Volatile var httpDnsInitialized = false
    @JvmField @Volatile var cachedSession: Any? = null
    @JvmField @Volatile var sessionValid = false

    @JvmField
    val sensitiveClassNames: List<String> = listOf(
      "com.syrotro.gcloud.msdk.pelronix.core.sensitive.MSDKSensitive",
      "com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitive",
    )

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmField
    val pluginNames: List<String> = listOf(
      "PluginCrosCurl",
      "TDataMaster",
      "HttpDnsPlugin",
      "MSDKPIXCore",
      "MSDKPIXLBS",
      "gcloud",
    )

    @JvmField
    val gcloudPluginNames: Set<String> = setOf("gcloud")

    @JvmField
    val gcloudLifecycleListeners: Set<String> = setOf("com.tencent.gcloud.GCloudAppLifecycleListener")

    @JvmField
    val lifecycleClassNames: List<String> = listOf(
      "com.syrotro.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle",
      "com.tencent.gcloud.GCloudAppLifecycleListener",
      "com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle",
    )

    /**
     * Same rule as the qrOnly check in startLogin.
     */
    @JvmStatic
    fun supportsQrLogin(channel: String?): Boolean = channel == "QQ" || channel == "WeChat"

    /** Polls getLoginRet again in 500ms while a post-return cancel is pending. */
    @JvmStatic
    fun schedulePoll(plugin: MsdkLoginPlugin) {
      // Stops polling once the login has ended or the post-return cancel was removed by
      // cancelScheduledTasks.
      if (plugin.pendingResult == null || plugin.cancelTask == null) return
      // Each step polls at once; only if no final ret is found is the next step queued 500 ms
      // later and stored so that it can be cancelled.
      if (plugin.pollGetLoginRet()) return
      val task = LoginTimeoutTask(4, plugin)
      plugin.delayedPollTask = task
      plugin.handler.postDelayed(task, 500L)
    }
  }
}
