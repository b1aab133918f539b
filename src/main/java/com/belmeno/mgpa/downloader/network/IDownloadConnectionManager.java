package com.belmeno.mgpa.downloader.network;

/** Makes connections for download tasks. */
public interface IDownloadConnectionManager {
    IDownloadConnection newDownloadConnection();
}
