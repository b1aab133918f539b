/*
 * Stand-in for RAFT's download interface: one file from a URL to a path, with progress.
 */
package com.tencent.raft.standard.net;

public interface IRDownload {
    /** Starts the download; the returned handle cancels it. */
    IDownloadTask startDownload(String url, String savePath, IDownloadCallback callback);

    interface IDownloadTask {
        boolean cancel();
    }

    interface IDownloadCallback {
        void onProgress(long current, long total);

        void onComplete(IRNetwork.ResultInfo info);
    }
}
