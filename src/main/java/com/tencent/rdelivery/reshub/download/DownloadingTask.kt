package com.tencent.rdelivery.reshub.download

import com.tencent.raft.standard.net.IRDownload

/** One running download of a resource; handle is set once the download has started. */
class DownloadingTask(val resId: String) {
    @Volatile
    var handle: IRDownload.IDownloadTask? = null

    fun cancel(): Boolean = handle?.cancel() ?: false
}
