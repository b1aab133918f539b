/*
 * Loads one resource: gets its config (from the server, or the local copy), reuses the local files
 * when they match it, otherwise downloads (held back by a BatchContext until the batch is ready),
 * checks and unpacks the file, records it locally and answers the callback once. Coverage events
 * are reported for pulled configs, downloads and loads.
 */
package com.tencent.rdelivery.reshub.core

import com.tencent.raft.standard.net.IRDownload
import com.tencent.raft.standard.net.IRNetwork
import com.tencent.rdelivery.RDelivery
import com.tencent.rdelivery.reshub.FileUtil
import com.tencent.rdelivery.reshub.LogDebug
import com.tencent.rdelivery.reshub.ResConfig
import com.tencent.rdelivery.reshub.api.IResCallback
import com.tencent.rdelivery.reshub.api.IResLoadError
import com.tencent.rdelivery.reshub.batch.BatchContext
import com.tencent.rdelivery.reshub.coverityreport.CoverityReporter
import com.tencent.rdelivery.reshub.download.DownloadCallbackWrapper
import com.tencent.rdelivery.reshub.download.DownloadingTask
import com.tencent.rdelivery.reshub.download.DownloadingTaskManager
import com.tencent.rdelivery.reshub.fetch.toResConfig
import com.tencent.rdelivery.reshub.local.LocalResConfigManager
import com.tencent.rdelivery.reshub.local.LocalResValidator
import com.tencent.rdelivery.reshub.util.ThreadUtil
import com.tencent.rdelivery.reshub.util.checkNormalFileDownloaded
import com.tencent.rdelivery.reshub.util.checkZipFileDownloaded
import java.io.File
import java.util.concurrent.CountDownLatch

class ResLoader internal constructor(
    private val rDelivery: RDelivery,
    private val appInfo: AppInfo,
    private val localRes: LocalResConfigManager,
    private val validator: LocalResValidator,
    private val coverity: CoverityReporter,
) {
    companion object {
        private const val TAG = "ResLoader"
    }

    private class Failure(val error: IResLoadError) : Exception(error.message())

    fun fetchConfig(resId: String, callback: IResCallback) = ThreadUtil.runInThread("GaldeRelFetch") {
        try {
            callback.onComplete(true, fetchRemote(resId), ResLoadError.OK)
        } catch (f: Failure) {
            callback.onComplete(false, null, f.error)
        }
    }

    /** Uses the local config when there is one, else the server's. */
    internal fun load(resId: String, callback: IResCallback, context: BatchContext?, isBackground: Boolean) =
        run(isBackground) { process(resId, callback, context, localRes.getLatestResConfig(resId) == null, null) }

    internal fun loadLatest(
        resId: String, callback: IResCallback, context: BatchContext?,
        forceRequestRemoteConfig: Boolean = true, isBackground: Boolean = true,
    ) = run(isBackground) {
        process(resId, callback, context, forceRequestRemoteConfig || localRes.getLatestResConfig(resId) == null, null)
    }

    /** Loads the server's config only when it belongs to the given task. */
    internal fun loadSpecific(resId: String, taskId: Long, callback: IResCallback, context: BatchContext?, isBackground: Boolean) =
        run(isBackground) { process(resId, callback, context, true, taskId) }

    fun preloadLatest(resId: String, callback: IResCallback, isBackground: Boolean) =
        loadLatest(resId, callback, null, isBackground = isBackground)

    private fun run(isBackground: Boolean, block: () -> Unit) =
        if (isBackground) ThreadUtil.runInThread("GaldeRelLoad", block) else block()

    private fun fetchRemote(resId: String): ResConfig {
        val data = try {
            rDelivery.pullAndStore(resId)
        } catch (e: Exception) {
            throw Failure(ResLoadError(ResLoadError.FETCH_FAILED, e.toString()))
        }
        val config = data?.toResConfig() ?: throw Failure(ResLoadError(ResLoadError.CONFIG_NOT_FOUND, "no config for $resId"))
        coverity.reportResPulled(resId, config.taskId, config.version)
        return config
    }

    private fun process(resId: String, callback: IResCallback, context: BatchContext?, remote: Boolean, taskId: Long?) {
        try {
            val config = if (remote) fetchRemote(resId) else localRes.getLatestResConfig(resId)!!
            context?.onFetchedConfig(resId, config)
            if (taskId != null && config.taskId != taskId.toString()) {
                throw Failure(ResLoadError(ResLoadError.TASK_MISMATCH, "task ${config.taskId} is not $taskId"))
            }
            validator.checkDisabled(config)?.let { throw Failure(it) }
            val req = ResLoadRequest(resId, appInfo, getGaldeRelParams().validateResFile, config)
            val minVersion = com.tencent.rdelivery.reshub.util.getMinVersion(config, req)
            if (config.version < minVersion) {
                throw Failure(ResLoadError(ResLoadError.VERSION_TOO_LOW, "version ${config.version} < $minVersion"))
            }
            val local = localRes.getLatestResConfig(resId)
            val ready = if (needUnzip(req)) checkZipFileDownloaded(config, local, req) else checkNormalFileDownloaded(config, local, req)
            if (ready) {
                config.local = local!!.local
                config.originLocal = local.originLocal
            } else {
                download(resId, config, req, callback, context)
            }
            localRes.save(config)
            coverity.reportResLoaded(resId, config.taskId, config.version)
            context?.onFinish(resId)
            callback.onComplete(true, config, ResLoadError.OK)
        } catch (f: Failure) {
            LogDebug.i(TAG, "load $resId failed: ${f.error.code()} ${f.error.message()}")
            context?.onFinish(resId)
            callback.onComplete(false, null, f.error)
        }
    }

    private fun download(resId: String, config: ResConfig, req: ResLoadRequest, callback: IResCallback, context: BatchContext?) {
        context?.onPrepareDownload(resId)
        val dir = File(getGaldeRelParams().downloadDir, "$resId/${config.version}")
        dir.mkdirs()
        val file = File(dir, config.downloadUrl.substringAfterLast('/').substringBefore('?').ifEmpty { resId })
        val done = CountDownLatch(1)
        var result: IRNetwork.ResultInfo? = null
        val task = DownloadingTask(resId)
        DownloadingTaskManager.taskStart(task)
        task.handle = getDownloadDelegate().startDownload(config.downloadUrl, file.path, DownloadCallbackWrapper(object : IRDownload.IDownloadCallback {
            override fun onProgress(current: Long, total: Long) {
                if (total > 0) callback.onProgress(current.toFloat() / total)
            }

            override fun onComplete(info: IRNetwork.ResultInfo) {
                result = info
                done.countDown()
            }
        }, task))
        done.await()
        val info = result!!
        if (!info.success) throw Failure(ResLoadError(ResLoadError.DOWNLOAD_FAILED, info.errorMessage))
        if (!FileUtil.checkFileValid(file.path, config.crc32, config.md5, config.size, req.validateResFile)) {
            file.delete()
            throw Failure(ResLoadError(ResLoadError.VERIFY_FAILED, "downloaded file of $resId does not match its config"))
        }
        coverity.reportResDownloaded(resId, config.taskId, config.version)
        config.originLocal = file.path
        config.local = file.path
        if (needUnzip(req)) {
            val unzipDir = File(dir, "unzip")
            val code = doUnzipWithDefault(file.path, unzipDir.path)
            if (code != 0) throw Failure(ResLoadError(ResLoadError.UNZIP_FAILED, "unzip of $resId failed: $code"))
            config.local = unzipDir.path
        }
    }
}
