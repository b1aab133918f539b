/*
 * Gathers static helpers for an embedded text input, file logging and assorted platform utilities,
 * next to abstract field-access and compare-and-set hooks that subclasses implement. The companion
 * holds shared mutable state: mode chooses between an invisible edit view and a separate input
 * activity, initialized and requestId track the input session, and two flags route log messages to
 * the console and to a file. initLogger must run before file logging works, attachActivity runs
 * lazily from showInput and hideInput, and release undoes the attachment so the next call attaches
 * again.
 */
package centauri

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import com.google.android.gms.internal.play_billing.b1_2
import com.google.android.gms.internal.play_billing.g1_2
import com.google.android.gms.internal.play_billing.h1_2
import com.google.android.gms.internal.play_billing.t1_2
import com.pelronix.embedded.PxEmbedMgr
import com.pelronix.embedded.EmbedCleanup
import com.pelronix.embedded.HiddenInputEditText
import com.pelronix.embedded.EmbedActivity
import com.pelronix.embedded.ActivityHolder

import bridge.InterceptRule
import bridge.BridgeCallback

import fold.EmbedView

import app.collect.TaggedHolder

import insets.InsetsBuilder
import insets.InsetsBuilder29
import insets.InsetsBuilder30
import insets.InsetsBuilder31
import insets.InsetsBuilder34
import insets.InsetsBuilder35
import insets.InsetsBuilder36
import insets.InsetsSnapshot

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

import base.BaseContract
import app.util.CommonUtils2
import config.LogConfig
import logpath.LogPaths
import logfile.LogWriter
import thermal.ThermalControl
import com.belmeno.mgpa.vendor.utils.SystemCallbackHandler
import com.android.billingclient.api.a_2
import windowrequest.WindowAppRequest
import foldrule.FoldInterceptRule

/**
 * Subclasses supply the accessors and compare-and-set hooks declared below. Each cas method
 * reports through its Boolean whether the swap took place. The static helpers in the companion
 * never call these hooks.
 */
abstract class CentauriHelper : BaseContract {
  /**
   * 设置一个节点的下一个节点
   *
   * @param current 当前节点
   * @param next    要设置的下一个节点
   */
  abstract fun setNext(current: g1_2, next: g1_2)

  /**
   * 获取尾部节点。
   *
   * @return 尾部 Node
   */
  abstract fun getTail(owner: t1_2): g1_2

  /**
   * 设置等待节点的线程
   *
   * @param node 等待节点
   * @param thread 线程
   */
  abstract fun setThread(node: g1_2, thread: Thread)

  /**
   * CAS操作：将owner的head字段从expect更新为update。
   */
  abstract fun casHead(
    owner: t1_2,
    expect: b1_2,
    update: b1_2
  ): Boolean

  /**
   * CAS操作：将waiter的value字段从expect更新为update。
   */
  abstract fun casValue(
    waiter: h1_2,
    expect: Any?,
    update: Any?
  ): Boolean

  /**
   * 获取头部。
   *
   * @return 头部
   */
  abstract fun getHead(owner: t1_2): b1_2

  /**
   * CAS操作：将node的next字段从expect更新为update。
   */
  abstract fun casNext(
    node: h1_2,
    expect: g1_2,
    update: g1_2
  ): Boolean

  companion object {
    /**
     * When the value is 2 (the default), an invisible edit view is added to the decor view. Any
     * other value keeps an ActivityHolder instead, and show and hide take the separate-activity
     * route only when it equals 1.
     */
    @JvmField
    var mode: Int = 2
    /**
     * Set by showInput and reset to 0 by hideInput.
     */
    @JvmField
    var requestId: Int = 0
    /**
     * Set only after a successful attachActivity and cleared by release. While it is false,
     * showInput and hideInput attach first.
     */
    @JvmField
    var initialized: Boolean = false
    /**
     * Gates console output only; writing to the file is governed separately by remoteLogEnabled.
     */
    @JvmField
    var logEnabled: Boolean = true
    @JvmField
    var remoteLogEnabled: Boolean = false

    @JvmField
    var activityHolder: ActivityHolder? = null
    @JvmField
    var embedView: HiddenInputEditText? = null
    @JvmField
    var cachedFlag: Boolean? = null
    /**
     * Created only when the log directory initializes. Its target is cast to LogWriter in
     * writeLog.
     */
    @JvmField
    var logger: TaggedHolder? = null
    @JvmField
    var logConfig: LogConfig = LogConfig()

    /**
     * 初始化Centauri Log功能
     * @param appinfo LogConfig对象包含应用信息
     */
    @SuppressLint("LogNotTimber")
    @JvmStatic
    fun initLogger(appinfo: LogConfig?) {
      // The config is prepared, paths are set up and the context is stored before LogPaths.logDir
      // is read. Any Throwable is caught, so a logging failure never reaches the caller.
      try {
        Log.d("centauriComm<Log>", "Log init")

        if (appinfo == null) {
          Log.e("centauriComm<Log>", "Log init failed: info null")
          return
        }

        this.logConfig = appinfo
        appinfo.prepare()
        LogPaths.init()
        CommonUtils2.setContext(logConfig.context)

        // 非调试配置时，存在调试标记文件也会打开控制台日志
        logEnabled = logConfig.debug || File(LogPaths.logDir + "centauriLogDebug.ini").exists()

        // File logging turns on only when the directory initializes. Otherwise writeLog drops
        // every message without writing it.
        if (CommonUtils2.initLogDir(LogPaths.logDir)) {
          remoteLogEnabled = true
          logger = TaggedHolder.openLogAppender()
        }
      } catch (e: Throwable) {
        Log.e("centauriComm<Log>", "Log init failed: $e")
      }
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun attachActivity(activity: Activity?) {
      // Exceptions, such as a null activity reaching the !! below, are printed instead of thrown.
      // They also skip setting initialized, so the next showInput or hideInput calls
      // attachActivity again.
      try {
        if (mode == 2) {
          if (this.embedView == null) {
            this.embedView = HiddenInputEditText(activity)
            (activity!!.window.decorView as FrameLayout).addView(this.embedView)
          }
        } else {
          // An existing holder is kept, so a later activity passed here is ignored until release
          // clears the holder.
          if (this.activityHolder == null) {
            val holder = ActivityHolder()
            holder.activity = activity
            this.activityHolder = holder
          }
        }

        this.initialized = true
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * 显示输入界面
     */
    @JvmStatic
    fun showInput(requestId: Int, type: Int, content: String?): Boolean {
      try {
        if (!initialized) {
          attachActivity(PxEmbedMgr.GetActivity())
        }

        this.requestId = requestId

        // 根据模式配置
        if (mode == 1) {
          // The input type is remapped before it is sent: 2 becomes 3, 3 becomes 2, and anything
          // else, such as 0 or 5, becomes 1.
          val internalType = when (type) {
            2 -> 3
            3 -> 2
            else -> 1
          }
          // If mode is 1 but no holder exists, control falls through to the embedded-view path
          // below.
          this.activityHolder?.let { holder ->
            val intent = Intent()
            val context = holder.activity
            intent.setClass(context, EmbedActivity::class.java)
            // A null content is sent as an empty string.
            intent.putExtra("PX_SOURCE_TEXT", content ?: "")
            intent.putExtra("PX_INPUT_TYPE", internalType)
            context.startActivity(intent)
            return true
          }
        }

        try {
          // The hidden view takes focus before showSoftInput, because the input method serves the
          // focused view. The result is false when the view or the InputMethodManager is missing.
          this.embedView?.let { view ->
            view.requestFocus()
            val inputMethodManager = PxEmbedMgr.GetMainContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (inputMethodManager != null) {
              return inputMethodManager.showSoftInput(this.embedView, InputMethodManager.SHOW_IMPLICIT)
            }
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }

        return false
      } catch (e: Exception) {
        e.printStackTrace()
        return false
      }
    }

    /**
     * 隐藏输入界面
     */
    @JvmStatic
    fun hideInput(): Boolean {
      try {
        if (!initialized) {
          attachActivity(PxEmbedMgr.GetActivity())
        }

        // The request id is cleared before the input is closed, whether or not the hide succeeds.
        requestId = 0

        if (mode == 1) {
          this.activityHolder?.let { holder ->
            // 发送广播关闭EmbedActivity
            val intent = Intent("receiver_action_finish_")
            holder.activity.sendBroadcast(intent)
            return true
          }
        }

        try {
          this.embedView?.let { view ->
            val inputMethodManager = PxEmbedMgr.GetMainContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (inputMethodManager != null) {
              // HIDE_IMPLICIT_ONLY matches the SHOW_IMPLICIT used in showInput, so a keyboard the
              // user opened explicitly stays visible.
              return inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }

        return false
      } catch (e: Exception) {
        e.printStackTrace()
        return false
      }
    }

    /**
     * 释放Helper资源
     */
    @JvmStatic
    fun release() {
      // The view is read before its field is nulled, so the cleanup posted to the main looper
      // still receives it. Clearing initialized makes the next show or hide attach again.
      val embedView = this.embedView
      if (mode == 2) {
        Handler(Looper.getMainLooper()).post(EmbedCleanup(embedView, 1))
        this.embedView = null
      } else {
        this.activityHolder = null
      }
      initialized = false
    }

    /**
     * 根据窗口最大边界更新InterceptRule对象的显示参数
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun updateWindowMetrics(context: Context, interceptRule: InterceptRule) {
      // findActivity unwraps the context; if no Activity is found, the method does nothing.
      val activity = findActivity(context)
      if (activity != null) {
        val sdk = Build.VERSION.SDK_INT

        val bounds: Rect
        // API 30 and later read the maximum window bounds; older versions build a rect from the
        // display's real size. Both are in pixels.
        if (sdk >= 30) {
          bounds = activity.getSystemService(WindowManager::class.java)!!.maximumWindowMetrics.bounds
        } else {
          val windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
          val display = windowManager.defaultDisplay
          val size = EmbedView.realSize(display)
          bounds = Rect(0, 0, size.x, size.y)
        }

        // 当前窗口的 insets
        val insets: InsetsSnapshot
        if (sdk >= 30) {
          if (sdk < 30) {
            throw Exception("Incompatible SDK version")
          }
          insets = WindowAppRequest.INSTANCE.currentInsets(activity)
        } else {
          insets = (if (sdk >= 36) InsetsBuilder36()
          else if (sdk >= 35) InsetsBuilder35()
          else if (sdk >= 34) InsetsBuilder34()
          else if (sdk >= 31) InsetsBuilder31()
          else if (sdk >= 30) InsetsBuilder30()
          else if (sdk >= 29) InsetsBuilder29()
          else InsetsBuilder()).build()
        }

        val foldInterceptRule = FoldInterceptRule(bounds)

        // The width and height come from the rect built from the bounds, and the density comes
        // from the resources of the passed context.
        interceptRule.updateDisplayMetrics(
          foldInterceptRule.toRect().width(),
          foldInterceptRule.toRect().height(),
          context.resources.displayMetrics.density
        )
      }
    }

    @JvmStatic
    fun hasFlag(flags: Int, flag: Int): Boolean {
      // All bits of flag must be set. For flags 5 and flag 4, 5 and 4 gives 4, so the result is
      // true; a flag of 0 always matches.
      return (flags and flag) == flag
    }

    @JvmStatic
    fun buildFlagQuery(pattern: Int): String {
      val flags = mutableListOf<Int>()
      if (hasFlag(pattern, 1)) {
        flags.add(1)
      }
      if (hasFlag(pattern, 4)) {
        flags.add(2)
      }
      if (hasFlag(pattern, 2)) {
        flags.add(3)
      }

      val flagsCondition = flags.joinToString(" OR ", transform = SqlXorQuery::extractKeyF)
      return "( $flagsCondition )"
    }

    @JvmStatic
    fun formatLog(tag: String, message: String): String {
      // Called as ("Pay", "ok") on the main thread, this returns "Pay | main | ok\r\n".
      return tag + " | " + Thread.currentThread().getName() + " | " + message + "\r\n"
    }

    @JvmStatic
    fun logDebug(tag: String, message: String) {
      // Console printing depends on logEnabled, but writeLog is always called and applies its own
      // remoteLogEnabled check. The other level methods follow the same pattern.
      val msg = formatLog(tag, message)
      if (logEnabled) {
        TaggedHolder.printLogChunks(Log.DEBUG, logConfig.tag, msg)
      }
      writeLog(msg)
    }

    @JvmStatic
    fun logInfo(tag: String, message: String) {
      val msg = formatLog(tag, message)
      if (logEnabled) {
        TaggedHolder.printLogChunks(Log.INFO, logConfig.tag, msg)
      }
      writeLog(msg)
    }

    @JvmStatic
    fun logWarn(tag: String, message: String) {
      val msg = formatLog(tag, message)
      if (logEnabled) {
        TaggedHolder.printLogChunks(Log.WARN, logConfig.tag, msg)
      }
      writeLog(msg)
    }

    @JvmStatic
    fun logVerbose(tag: String, message: String) {
      val msg = formatLog(tag, message)
      if (logEnabled) {
        TaggedHolder.printLogChunks(Log.VERBOSE, logConfig.tag, msg)
      }
      writeLog(msg)
    }

    @JvmStatic
    fun logError(tag: String, message: String) {
      val msg = formatLog(tag, message)
      if (logEnabled) {
        TaggedHolder.printLogChunks(Log.ERROR, logConfig.tag, msg)
      }
      writeLog(msg)
    }

    @JvmStatic
    fun writeLog(msg: String) {
      if (remoteLogEnabled) {
        try {
          // A local copy avoids a null between the check and the use if logger is reassigned
          // meanwhile.
          val localLogger = logger
          if (localLogger != null) {
            val logger = localLogger.target as LogWriter
            // The inner catch reports format or append errors with their class name. The outer
            // catch also covers a failed cast of the target.
            try {
              logger.append(
                logger.format(msg)
              )
            } catch (e: Throwable) {
              Log.e("centauriComm<Log>", "append log error: <${e.javaClass.getName()}> ${e.message}")
            }
          }
        } catch (e: Throwable) {
          Log.e("centauriComm<Log>", "Log write error: $e")
        }
      }
    }

    @JvmStatic
    fun collectErrorInfo(throwable: Throwable): ArrayList<String> {
      var exceptionReason = ""

      val result = ArrayList<String>(3)

      exceptionReason += throwable.toString()
      result.add(exceptionReason)

      val exceptionType = throwable.javaClass.getSimpleName()
      result.add(exceptionType)

      exceptionReason = "Cause: ${throwable.cause}, Stacktrace: ${Log.getStackTraceString(throwable)}"
      result.add(exceptionReason)
      return result
    }

    @JvmStatic
    fun copyRawResource(font: File?, resources: Resources?, resId: Int): Boolean {
      var inputStream: InputStream? = null
      try {
        // A null resources throws here, and a missing resource id also propagates. The stream is
        // closed in finally, and errors from close are ignored.
        inputStream = resources!!.openRawResource(resId)
        return copyStreamToFile(font, inputStream)
      } finally {
        try {
          inputStream?.close()
        } catch (ignored: IOException) {
        }
      }
    }

    @JvmStatic
    fun copyStreamToFile(font: File?, inputStream: InputStream): Boolean {
      // Disk writes are allowed on this thread for the copy, and the previous policy is restored
      // in finally even on failure.
      val originPolicy = StrictMode.allowThreadDiskWrites()
      var out: FileOutputStream? = null
      try {
        // false opens the file for truncation rather than append. The caller's input stream is
        // left open.
        out = FileOutputStream(font, false)
        val buffer = ByteArray(1024)
        var readLen: Int
        // Copies in 1 KiB chunks until read returns -1. Only an IOException turns into a false
        // result.
        while ((inputStream.read(buffer).also { readLen = it }) != -1) {
          out.write(buffer, 0, readLen)
        }
        return true
      } catch (e: IOException) {
        Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.message)
        return false
      } finally {
        try {
          out?.close()
        } catch (ignored: IOException) {
        }
        StrictMode.setThreadPolicy(originPolicy)
      }
    }

    @JvmStatic
    fun findActivity(context: Context?): Activity? {
      if (context == null) {
        return null
      }
      if (context is Activity) {
        return context
      }
      if (context is ContextWrapper) {
        return findActivity(context.baseContext)
      }
      return null
    }

    @JvmStatic
    fun findViewRecursive(root: View?, matcher: BridgeCallback): Boolean {
      // Searches depth-first in pre-order, testing each parent before its children, and stops at
      // the first match.
      if (root == null) return false
      if (matcher.matches(root)) return true

      if (root is ViewGroup) {
        for (i in 0 until root.childCount) {
          val child = root.getChildAt(i)
          if (findViewRecursive(child, matcher)) {
            return true
          }
        }
      }
      return false
    }

    @JvmStatic
    fun isMediaUri(uri: Uri?): Boolean {
      return uri != null && "content" == uri.scheme && "media" == uri.authority
    }

    /**
     * 以只读方式把 uri 指向的文件映射到内存，出现 IO 错误时返回 null
     */
    @JvmStatic
    fun mapUriToBuffer(context: Context, uri: Uri): MappedByteBuffer? {
      val contentResolver = context.contentResolver
      return try {
        // use closes the descriptor and stream after mapping; the mapping stays valid after its
        // channel closes. Only an IOException is turned into null, and other exceptions propagate.
        contentResolver.openFileDescriptor(uri, "r", null).use { descriptor ->
          if (descriptor == null) {
            null
          } else {
            FileInputStream(descriptor.fileDescriptor).use { stream ->
              val channel = stream.channel
              val size = channel.size()
              channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
            }
          }
        }
      } catch (e: IOException) {
        null
      }
    }

    @JvmStatic
    fun createTempFontFile(context: Context): File? {
      val cacheDir = context.cacheDir ?: return null
      // The pid and tid keep names distinct across processes and threads, for example
      // ".font1234-1240-0". createNewFile fails on an existing name, so suffixes 0 to 99 are tried
      // before the method gives up with null.
      val prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-"
      for (i in 0 until 100) {
        val file = File(cacheDir, prefix + i)
        try {
          if (file.createNewFile()) return file
        } catch (_: IOException) {
        }
      }
      return null
    }

    @JvmStatic
    fun registerSystemCallback(
      context: Context?,
      callback: SystemCallbackHandler?
    ) {
      val receiver = ThermalControl.systemReceiver
      // Registration happens at most once; later calls only log a warning. An unsupported system
      // returns early without registering.
      if (!ThermalControl.systemRegistered) {
        if (!ThermalControl.isSupported()) {
          Log.w("GameHandleController", "registerSystemCallback failed! The system isn't supported.")
          return
        }
        val intentFilter = IntentFilter("action_system_callback")
        // API 34 and later register through a_2.p; older versions call registerReceiver directly,
        // where a null context throws. The callback and the flag are set only after registration
        // succeeds.
        if (Build.VERSION.SDK_INT >= 34) {
          a_2.p(context, receiver, intentFilter)
        } else {
          context!!.registerReceiver(receiver, intentFilter)
        }
        ThermalControl.callback = callback
        ThermalControl.systemRegistered = true
        return
      }
      Log.w(
        "GameHandleController",
        "registerSystemCallback failed! you have registered SystemCallback."
      )
    }

    @JvmStatic
    fun callGameBooster(cmdId: Int, cmdContent: String?): String? {
      // Ids of zero or below are rejected. Otherwise a static method on a vendor class looked up
      // by name is invoked through reflection, and any failure, such as a missing class or method,
      // is logged and returns null.
      if (cmdId <= 0) {
        Log.e("GameBoosterProxy", "the cmd id is invalid")
        return null
      }
      if (ThermalControl.isSupported()) {
        try {
          val jo_manager_class = Class.forName("com.xiaomi.joyose.JoyoseManager")
          val handle_gamebooster_method = jo_manager_class
            .getDeclaredMethod(
              "handleGameBoosterForSync",
              Int::class.java, String::class.java
            )
          handle_gamebooster_method.isAccessible = true
          return handle_gamebooster_method.invoke(null, cmdId, cmdContent) as String?
        } catch (e: Exception) {
          Log.e("GameBoosterProxy", "the call throw an exception " + e.toString())
        }
      } else {
        Log.e("GameBoosterProxy", "the system dont support the gamebooster")
      }
      return null
    }
  }
}
