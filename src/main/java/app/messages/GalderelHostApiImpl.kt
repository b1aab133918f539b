/*
 * The GaldeRel (ResHub) host API state: initialize sets up ResHub over the RAFT services, configure builds the
 * GaldeRel instance of one app/env against InitConfig.customServerUrl, and results and load outcomes are turned
 * into the Pigeon ResourceInfo and Response.
 */
package app.messages

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.raft.standard.file.ZipFileService
import com.tencent.raft.standard.net.HttpDownload
import com.tencent.raft.standard.storage.SpStorageFactory
import com.tencent.raft.standard.task.ExecutorTask
import com.tencent.rdelivery.DependencyInjector
import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.RDeliverySetting
import com.tencent.rdelivery.reshub.api.IRes
import com.tencent.rdelivery.reshub.api.IResLoadError
import com.tencent.rdelivery.reshub.api.ResHubParams
import com.tencent.rdelivery.reshub.core.AppInfo
import com.tencent.rdelivery.reshub.core.GaldeRel
import com.tencent.rdelivery.reshub.core.GaldeRelCenter
import io.flutter.plugin.common.BasicMessageChannel
import java.io.File

object GalderelHostApiImpl {
  /** The application context, set when the plugin attaches. */
  lateinit var context: Context
  var galdeRel: GaldeRel? = null
  private var initConfig: InitConfig? = null

  fun initialize(config: InitConfig) {
    val app = context.applicationContext as Application
    val http = HttpDownload(app)
    GaldeRelCenter.init(
      app, ResHubParams(downloadDir = File(app.filesDir, "galderel").path), SpStorageFactory(app), http,
      ZipFileService(), http,
    )
    initConfig = config
  }

  fun configure(appId: String, appKey: String, env: String) {
    val config = initConfig ?: throw IllegalStateException("initialize must be called before configure")
    val serverUrl = config.customServerUrl ?: throw IllegalArgumentException("InitConfig.customServerUrl is not set")
    val app = GaldeRelCenter.context
    val setting = RDeliverySetting(
      appId, appKey, config.deviceId ?: "", config.appVersion ?: "", serverUrl, env,
      enableDetailLog = config.isDebugPackage == true,
    )
    val rDelivery = RDelivery(setting, DependencyInjector(SpStorageFactory(app), HttpDownload(app), ExecutorTask()))
    galdeRel = GaldeRelCenter.create(rDelivery, AppInfo(appId, appKey, env, config.appVersion ?: ""))
  }

  fun toPigeon(res: IRes?): ResourceInfo? = res?.let {
    ResourceInfo().apply {
      resId = it.id
      resVersion = it.version.toLong()
      resSize = it.size
      resMd5 = it.md5
      taskId = it.taskId
      localPath = it.local
      originLocalPath = it.originLocal
      fileExtra = it.fileExtra
    }
  }

  /** Answers a pending load on the main thread: {"result": Response}. */
  @JvmStatic
  fun replyLoaded(params: HashMap<Any?, Any?>, reply: BasicMessageChannel.Reply<Any?>, success: Boolean, res: IRes?, error: IResLoadError) {
    params["result"] = Response().apply {
      isSuccess = success
      resModel = toPigeon(res)
      this.error = CodeMessage().apply {
        code = error.code().toLong()
        msg = error.message()
      }
    }
    Handler(Looper.getMainLooper()).post { reply.reply(params) }
  }
}
