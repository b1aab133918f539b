/*
 * Forwards progress unchanged and, on completion, removes its task from DownloadingTaskManager
 * before calling the wrapped onComplete, so the task no longer counts as in progress.
 */
package com.tencent.rdelivery.reshub.download

import com.tencent.raft.standard.net.IRDownload
import com.tencent.raft.standard.net.IRNetwork

/**
 * 下载回调包装类
 */
class DownloadCallbackWrapper(private val callback: IRDownload.IDownloadCallback, private val task: DownloadingTask) : IRDownload.IDownloadCallback {

    override fun onProgress(current: Long, total: Long) {
        callback.onProgress(current, total)
    }

    override fun onComplete(info: IRNetwork.ResultInfo) {
        DownloadingTaskManager.taskComplete(task)
        callback.onComplete(info)
    }
}
