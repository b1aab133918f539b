package com.belmeno.mgpa.downloader.core;

import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.PauseReason;

/** A download task's state; subclasses supply the runner that performs it. */
public abstract class DownloadTask {
    private volatile DownloadStatus downloadStatus = DownloadStatus.PENDING;
    private volatile PauseReason pauseReason = PauseReason.NONE;
    private volatile String errorDetail;

    /** Copies the state of model (may be null). */
    protected DownloadTask(DownloadTask model) {
        if (model != null) {
            downloadStatus = model.downloadStatus;
            pauseReason = model.pauseReason;
            errorDetail = model.errorDetail;
        }
    }

    public abstract IDownloadRunner getDownloadRunner();

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus status) {
        downloadStatus = status;
    }

    public PauseReason getPauseReason() {
        return pauseReason;
    }

    public void setPauseReason(PauseReason reason) {
        pauseReason = reason;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
