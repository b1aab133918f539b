/*
 * Runs a download task whose real start and pause work is done by subclasses, and exposes it to a
 * scheduler through a private inner runner. The scheduler gets the runner from getDownloadRunner
 * and installs its callback with setCallback, which also calls onBindToScheduler. It then drives
 * the task with start or pause, which record the pause reason before calling doRealStart or
 * doRealPause. Subclasses report progress through setDownloadStatus, which forwards end states to
 * that callback. destroy drops the callback and calls unBindToScheduler, after which status
 * changes are stored but not reported.
 */
package com.belmeno.mgpa.downloader.extension;

import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.NotProguard;
import com.belmeno.mgpa.downloader.PauseReason;
import com.belmeno.mgpa.downloader.core.IDownloadRunner;
import com.belmeno.mgpa.downloader.core.DownloadTask;

/**
 * 自定义下载任务, 由子类实现真正的开始与暂停
 */
@NotProguard
public abstract class CustomizedDownloadTask extends DownloadTask {
    private static final String TAG = "TKD_DOWN::CDownTask";
    /**
     * One runner per task, created with it; setDownloadStatus casts it back to TaskRunner to read
     * the callback.
     */
    private final IDownloadRunner mRunner = new TaskRunner();

    public CustomizedDownloadTask(DownloadTask model) {
        super(model);
    }

    public abstract void doRealPause(PauseReason reason);

    public abstract void doRealStart();

    @Override
    public IDownloadRunner getDownloadRunner() {
        return mRunner;
    }

    public void onBindToScheduler() {
    }

    @Override
    public void setDownloadStatus(DownloadStatus status) {
        // The status is stored before the callback fires, so the scheduler reads the new state;
        // statuses other than these four are never forwarded.
        super.setDownloadStatus(status);
        final IDownloadRunner.Callback cb = ((TaskRunner) mRunner).getCallback();
        if (cb == null) {
            return;
        }
        if (status == DownloadStatus.PAUSE || status == DownloadStatus.DELETE) {
            // DELETE is reported as a pause, carrying whatever reason pause() last stored.
            cb.onRunnerPause(mRunner, this, getPauseReason());
        } else if (status == DownloadStatus.FAILED) {
            cb.onRunnerFailed(mRunner, this, getErrorDetail());
        } else if (status == DownloadStatus.COMPLETE) {
            cb.onRunnerOk(mRunner, this);
        }
    }

    public void unBindToScheduler() {
    }

    public class TaskRunner implements IDownloadRunner {
        private IDownloadRunner.Callback callback;

        private TaskRunner() {
        }

        public IDownloadRunner.Callback getCallback() {
            return callback;
        }

        @Override
        public void destroy() {
            callback = null;
            unBindToScheduler();
        }

        @Override
        public DownloadTask getDownloadTask() {
            return CustomizedDownloadTask.this;
        }

        @Override
        public void pause(PauseReason reason) {
            // The reason is set before the hook, so a PAUSE status set from inside doRealPause
            // reports it.
            setPauseReason(reason);
            doRealPause(reason);
        }

        @Override
        public void setCallback(IDownloadRunner.Callback callback) {
            this.callback = callback;
            onBindToScheduler();
        }

        @Override
        public void start() {
            // Clears any earlier pause reason so a later report does not carry a stale one.
            setPauseReason(PauseReason.NONE);
            doRealStart();
        }
    }
}
