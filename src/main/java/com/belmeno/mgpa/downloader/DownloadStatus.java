package com.belmeno.mgpa.downloader;

/** States of a download task. */
public enum DownloadStatus {
    PENDING, PAUSE, DELETE, FAILED, COMPLETE
}
