/*
 * Drives a background pre-download through the AppRequest singleton and turns its observer
 * callbacks into PreDownloadJob and PreDownloadPkg state, which is reported and broadcast through
 * the base class. The public entry points only post runnables to mWorkScheduler, so fetch, start,
 * stop and the state updates run there. Fetch and start also begin a poll loop that calls
 * AppRequest.poll every 150 ms while it returns true. onGetNewVersion rebuilds mJob with a single
 * package, and onProgress, onSuccess and onError then update it. callStart, set by mStartRunner
 * and read by onGetNewVersion, decides whether the library goes on past the version check.
 */
package com.belmeno.mgpa.bgdownload.strategy.dolphin.v1;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.Keep;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.mgpa.bgdownload.core.BaseDownloadCore;
import com.belmeno.mgpa.bgdownload.core.DownloadCore;
import com.belmeno.mgpa.bgdownload.core.DownloadReporter;
import com.belmeno.mgpa.bgdownload.core.PreDownloadContext;
import com.belmeno.mgpa.bgdownload.core.PreDownloadJob;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;
import com.belmeno.mgpa.bgdownload.core.PreDownloadService;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.AppDataUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.Map;

import util.StringUtils;

/**
 * Dolphin 预下载核心实现
 *
 */
@Keep
public class DolphinDownloadCoreImpl extends BaseDownloadCore implements DownloadCore {

    public static final String TAG = "TGPA-DolphinDownloader";

    @Override
    public DownloaderLibType getType() {
          return DownloaderLibType.KOG;
    }



    boolean callFetch = false;
    /**
     * Consumed once by onGetNewVersion, which returns it to the library; a fetch-only request
     * leaves it false, so the library stops after reporting version info.
     */
    boolean callStart = false;
    /**
     * Byte count derived from the library's kilobyte value in onProgress. It is reset to 0 on each
     * new version result and attached to the success and failure reports.
     */
    private long mDownloadSize = 0;
    /**
     * onProgress multiplies the library's count by this factor, so a reported 3 becomes 3072.
     */
    public static final long KB = 1024;

    public DolphinDownloadCoreImpl() {
        super(PreDownloadContext.getInstance());

        // Log level 0 is applied only when AppDataUtil reports debug mode.
        if (AppDataUtil.isDebugMode()) {
            AppRequest.getInstance().setLogLevel(0);
        }
        // One observer is registered per instance, so every later fetch or start reports back to
        // this object.
        AppRequest.getInstance().setObserver(new DownloadObserver());
    }

    @Override
    public void onCreate(Service service, String intent) {
        // Binds the library to the hosting service; onDestroy releases it through
        // AppRequest.destroy.
        AppRequest.getInstance().attach(service);
    }

    @Override
    public void onDestroy(Service service) {
        AppRequest.getInstance().destroy();
    }

    @Override
    public void destroy() {
    }

    @Override
    public boolean isValid() {
        return AppRequest.getInstance().isValid();
    }


    public class DownloadObserver implements DolphinObserver4TGPA {

        /**
         * Private constructor, so only the enclosing class creates the observer.
         */
        private DownloadObserver() {
        }

        @Override
        public boolean onGetNewVersion(long remoteSize, long needDownloadSize, String fileInfo) {
            //callStart判定是否是主动调用
            LogUtil.debug("[onGetNewVersion]: remoteSize:%d needDownloadSize:%d fileInfo: %s", remoteSize, needDownloadSize, fileInfo);
            // A start-driven fetch clears the flag, so a later plain fetch counts as fetch-only.
            // For a fetch-only request the poll loop is cancelled, because false is returned and
            // the library is not asked to continue.
            boolean needContinueDownload = callStart;
            if (needContinueDownload) {
                callStart = false;
            } else {
                mWorkScheduler.removeCallbacks(mPollRunner);
            }
            mDownloadSize = 0;
            //提供一个pkg，供后续逻辑处理数据信息使用
            mJob = generatePreDownloadJob(remoteSize, needDownloadSize, fileInfo);
            notifyDownloadFollowStatus(PreDownloadJobStatus.INFO_FETCH_END, mJob);
            return needContinueDownload;
        }

        @Override
        public void onProgress(int curVersionStage, long needDownloadSize, long downloadedSize) {
            LogUtil.debug(TAG + "[onProgress]: curVersionStage:%d needDownloadSize:%d downloadedSize: %d", curVersionStage, needDownloadSize, downloadedSize);
            // Only stage 95 changes state; other stages are just logged.
            if (curVersionStage != 95) {
                return;
            }
            mDownloadSize = downloadedSize * KB;
            // When the job accepts a PROGRESS update, a job still in DOWNLOAD_START goes through
            // updateJobStart to record the start, and listeners are notified. Otherwise packages
            // are updated without notifying.
            if (mJob.needsStatusUpdate(PreDownloadPkg.DownloadStatus.PROGRESS)) {
                if (mJob.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
                    updateJobStart(needDownloadSize, downloadedSize);
                } else {
                    updateProgress(needDownloadSize, downloadedSize);
                }
                notifyDownloadFollowStatus(mJob.getStatus(), mJob);
            } else {
                updateProgress(needDownloadSize, downloadedSize);
            }
        }

        @Override
        public void onSuccess() {
            LogUtil.debug(TAG + "[onSuccess]");
            // The aggregate report uses result "1" and the byte total gathered in onProgress.
            DownloadReporter.report("0", null, "totalTAG", 0, "1", "", "", mDownloadSize);
            updateSuccess();
            // Polling stops before FOLLOW_END is broadcast.
            mWorkScheduler.removeCallbacks(mPollRunner);
            notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
        }

        @Override
        public void onError(long retCode) {
            LogUtil.debug(StringUtils.concat(retCode, TAG + "[onError]: "));
            // For this code the method clears callFetch and returns, leaving the job, the reports
            // and the poll loop as they were.
            if (retCode == 221249538L) {
                LogUtil.d(TAG, "[onError]: just do not continue download, callFetch: "+callFetch);
                callFetch = false;
                return;
            }

            String extraInfo = "";
            // The code that the log labels "APK too old" adds extra report info here, and
            // updateFail later maps it to EndReason.APK_TOO_OLD.
            if (retCode == 154140722L) {
                LogUtil.d(TAG, "[onError]: APK too old.");
                extraInfo = "apk too old";
            }

            DownloadReporter.report("0", null, "totalTAG", 0, "0", String.valueOf(retCode), extraInfo, mDownloadSize);

            updateFail(retCode);
            mWorkScheduler.removeCallbacks(mPollRunner);
            notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
        }
    }

    /**
     * Spreads one overall progress value across all packages. For example, needDownloadSize 200
     * and downloadedSize 50 give 25%, and a single package receives all 50. Sizes here are the
     * library's raw values, not multiplied by KB. A zero need gives progress 0, and an empty
     * package map skips the loop.
     */
    private void updateProgress(long needDownloadSize, long downloadedSize) {
        int totalPkg = mJob.getPkgMap().size();
        int downProgress = needDownloadSize > 0 ? (int)(((float)downloadedSize / needDownloadSize) * 100) : 0;
        long downloadPkgSize = totalPkg > 0 ? downloadedSize / totalPkg : 0;

        for (Map.Entry<String, com.belmeno.mgpa.bgdownload.core.PreDownloadPkg> entry : mJob.getPkgMap().entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            pkg.progress = downProgress;
            pkg.downloadedSize = downloadPkgSize;
            pkg.setDownloadStatus(PreDownloadPkg.DownloadStatus.PROGRESS);
            int progressInSevenStage = pkg.progress;
            // 进度每增长10%记录一次
            if (progressInSevenStage - pkg.lastTraceProgress >= 10) {
                pkg.lastTraceProgress = progressInSevenStage;
                pkg.progressTrace.append("_").append(pkg.progress);
                pkg.stageTrace.append("_").append("d");
            }
        }
    }

    /**
     * Appends stage "s" and the current percentage, marks each package START and sends one report
     * per package with the raw downloaded count.
     */
    private void updateJobStart(long needDownloadSize, long downloadedSize) {
        int totalPkg = mJob.getPkgMap().size();
        int downProgress = needDownloadSize > 0 ? (int)(((float)downloadedSize / needDownloadSize) * 100) : 0;
        long downloadPkgSize = totalPkg > 0 ? downloadedSize / totalPkg : 0;

        //全量状态直接进行更新操作
        if (mJob.getStatus() == PreDownloadJobStatus.DOWNLOAD_START) {
            for (Map.Entry<String, com.belmeno.mgpa.bgdownload.core.PreDownloadPkg> entry : mJob.getPkgMap().entrySet()) {
                PreDownloadPkg pkg = entry.getValue();
                pkg.progressTrace.append("_").append(downProgress);
                pkg.stageTrace.append("_").append("s");
                pkg.downloadedSize = downloadPkgSize;
                pkg.setDownloadStatus(PreDownloadPkg.DownloadStatus.START);
                DownloadReporter.report("0", pkg, "", 0, "1", "", "", downloadedSize);
            }
        }
    }

    /**
     * Every package is marked FAILED with trace "f" and reported. The job then ends as FOLLOW_END,
     * with the end reason taken from retCode.
     */
    private void updateFail(long retCode) {
        for (Map.Entry<String, PreDownloadPkg> entry : mJob.getPkgMap().entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            pkg.setDownloadStatus(PreDownloadPkg.DownloadStatus.FAILED);
            pkg.progressTrace.append("_").append(pkg.progress);
            pkg.stageTrace.append("_").append("f");
            DownloadReporter.report("0", pkg, "", 0, "0", String.valueOf(retCode), "", mDownloadSize);

        }
        mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);

        if (retCode == 154140722L) {
            mJob.setEndReason(EndReason.APK_TOO_OLD);
        } else {
            mJob.setEndReason(EndReason.DOWNLOAD_ERROR);
        }
    }


    /**
     * Completed or failed packages keep their status, yet the job becomes DOWNLOAD_PAUSE in every
     * case.
     */
    private void updatePause() {
        for (Map.Entry<String, PreDownloadPkg> entry : mJob.getPkgMap().entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            //仅包状态为开始/进行中是才允许写入Pause状态
            PreDownloadPkg.DownloadStatus pkgStatus = pkg.getDownloadStatus();
            if (pkgStatus != PreDownloadPkg.DownloadStatus.PROGRESS &&  pkgStatus != PreDownloadPkg.DownloadStatus.START) {
                    continue;
            }
            pkg.setDownloadStatus(PreDownloadPkg.DownloadStatus.PAUSE);
        }
        mJob.setStatus(PreDownloadJobStatus.DOWNLOAD_PAUSE);
    }

    /**
     * Each package is forced to 100% and its full size, then reported. The end reason depends on
     * whether hasTasks finds any task.
     */
    private void updateSuccess() {
        for (Map.Entry<String, com.belmeno.mgpa.bgdownload.core.PreDownloadPkg> entry : mJob.getPkgMap().entrySet()) {
            PreDownloadPkg pkg = entry.getValue();
            pkg.progress = 100;
            pkg.downloadedSize = pkg.getSize();
            pkg.progressTrace.append("_").append(pkg.progress);
            pkg.stageTrace.append("_").append("c");
            pkg.setDownloadStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
            DownloadReporter.report("0", pkg, "", 0, "1", "", "", mDownloadSize);
        }

        if (mJob.hasTasks()) {
            mJob.setEndReason(EndReason.DOWNLOAD_COMPLETE);
        } else {
            mJob.setEndReason(EndReason.NO_TASKS);
        }

        mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
    }

    /**
     * The job gets mode 0 and remoteSize as its total. One package, named by concatenating the
     * prefix and needDownloadSize, is added only when that size is positive. Otherwise the job has
     * no packages and the per-package loops do nothing.
     */
    private PreDownloadJob generatePreDownloadJob (long remoteSize, long needDownloadSize, String fileInfo) {
        PreDownloadJob pkg = new PreDownloadJob();
        pkg.setValid(true);
        pkg.setMode(0);
        pkg.setTotalSize(remoteSize);
        if (needDownloadSize > 0) {
            String fileName = StringUtils.concat(needDownloadSize, "dolphinFile_");
            pkg.addPkg(new PreDownloadPkg(fileName, "", fileName, needDownloadSize, "", false));
        }
        pkg.setStatus(PreDownloadJobStatus.INFO_FETCH_END);
        pkg.setEndReason(EndReason.NONE);
        return pkg;
    }

    /**
     * The runnable reposts itself every 150 ms until poll returns false. The observer's terminal
     * callbacks remove it through removeCallbacks.
     */
    private final Runnable mPollRunner = new Runnable() {
        @Override
        public void run() {
            if (AppRequest.getInstance().poll()) {
                mWorkScheduler.postDelayed(this, 150);
            }
        }
    };
    private void startPollCallback() {
        mWorkScheduler.post(mPollRunner);
    }


    private final Runnable mFetchRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mFetchRunner]");
            // With the service switch closed, the job ends as NO_ALLOW and the library is never
            // called.
            if (!PreDownloadService.isOpen()) {
                LogUtil.d(TAG, "[mFetchRunner]: BgPreDownload Service func is not open.");
                mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                mJob.setEndReason(EndReason.NO_ALLOW);
                notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
                return;
            }

            // callStart stays false here, so the resulting onGetNewVersion stops at version info.
            callFetch = true;
            mJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
            notifyDownloadFollowStatus(PreDownloadJobStatus.INFO_FETCH_START, mJob);
            AppRequest.getInstance().fetchUpdate();
        }
    };
    @Override
    public void fetchPreDownloadTasks() {
        // The fetch is posted ahead of the first poll, so the request is issued before polling
        // begins.
        mWorkScheduler.post(mFetchRunner);
        startPollCallback();
    }

    private final Runnable mStartRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mStartRunner]");
            if (!PreDownloadService.isOpen()) {
                LogUtil.d(TAG, "[mStartRunner]: BgPreDownload Service func is not open.");
                mJob.setStatus(PreDownloadJobStatus.FOLLOW_END);
                mJob.setEndReason(EndReason.NO_ALLOW);
                notifyDownloadFollowStatus(PreDownloadJobStatus.FOLLOW_END, mJob);
                return;
            }

            // 调用start方法必然先调用fetch
            AppRequest.getInstance().cancelUpdate();
            callStart = true;
            //业务代码中没有调用start的逻辑，此处兼容上述逻辑
            if (mJob.getStatus() == PreDownloadJobStatus.JOB_CREATE) {
                mJob.setStatus(PreDownloadJobStatus.INFO_FETCH_START);
                notifyDownloadFollowStatus(PreDownloadJobStatus.INFO_FETCH_START, mJob);
            }
            AppRequest.getInstance().fetchUpdate();
        }
    };
    @Override
    public void startDownload() {
        mWorkScheduler.post(mStartRunner);
        startPollCallback();
    }

    private final Runnable mStopRunner = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "[mStopRunner]");
            // The library is cancelled first, then packages are paused, then listeners receive
            // DOWNLOAD_PAUSE.
            AppRequest.getInstance().cancelUpdate();
            updatePause();
            notifyDownloadFollowStatus(mJob.getStatus(), mJob);
        }
    };
    @Override
    public void stop() {
        mWorkScheduler.post(mStopRunner);
    }

    @Override
    public void startDownloadFollow() {
        // Follows the same path as startDownload.
        mWorkScheduler.post(mStartRunner);
        startPollCallback();
    }

    @Override
    public String queryTask(boolean isFullTask) {
        // isFullTask is ignored; the job's task info is always returned.
        return mJob.getTaskInfo();
    }

    @Override
    public long getDownloadSized() {
        // Returns the byte value computed in onProgress, or 0 before progress arrives.
        return mDownloadSize;
    }

    @Override
    public void deletePreDownloadFiles(String[] fileNames) {
    }
}
