/*
 * Shared state of download engines: a worker thread's handler, the current job, and status
 * notices sent to the game as PRE_DOWNLOAD_SERVICE messages.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.gradish.CallbackDispatcher;
import com.belmeno.mgpa.gradish.CallbackMessage;
import com.belmeno.mgpa.toolkit.constant.CallbackKey;

public abstract class BaseDownloadCore {
    protected final PreDownloadContext mContext;
    protected final Handler mWorkScheduler;
    protected volatile PreDownloadJob mJob = new PreDownloadJob();

    protected BaseDownloadCore(PreDownloadContext context) {
        mContext = context;
        HandlerThread thread = new HandlerThread("PreDownloadWork");
        thread.start();
        mWorkScheduler = new Handler(thread.getLooper());
    }

    protected void notifyDownloadFollowStatus(PreDownloadJobStatus status, PreDownloadJob job) {
        mContext.lastStatus = status;
        CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.PRE_DOWNLOAD_SERVICE, job.getTaskInfo()));
    }
}
