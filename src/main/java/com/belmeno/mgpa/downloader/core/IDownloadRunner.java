package com.belmeno.mgpa.downloader.core;

import com.belmeno.mgpa.downloader.PauseReason;

/** Runs one download task for the scheduler and reports its end. */
public interface IDownloadRunner {
    interface Callback {
        void onRunnerPause(IDownloadRunner runner, DownloadTask task, PauseReason reason);

        void onRunnerFailed(IDownloadRunner runner, DownloadTask task, String errorDetail);

        void onRunnerOk(IDownloadRunner runner, DownloadTask task);
    }

    void destroy();

    DownloadTask getDownloadTask();

    void pause(PauseReason reason);

    void setCallback(Callback callback);

    void start();
}
