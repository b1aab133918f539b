/*
 * Runs one engine-side job chosen by type: engine load, a bounded drain of a UI runnable queue, a
 * progress update, pruning of today's log files, or a download-percent label update. payload and
 * value are read differently per type, so the payload's class must match the type or run() throws
 * ClassCastException.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import tasks.ProgressTarget;
import app.util.CommonUtils2;
import util.DownloadProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public final class EmbedJob implements Runnable {
    public final int type;
    public Object payload;
    /**
     * Never used as a delay despite the constructor's parameter name. It is the StartUp argument,
     * the drain limit, the progress value, the number of logs to keep, or the percent shown.
     */
    public int value;

    public EmbedJob() {
        // A value of 0 makes the type 1 loop run zero times, so the null payload is never read.
        this(0, 1, null);
    }

    public EmbedJob(int delayMs, int type, Object payload) {
        this.type = type;
        this.payload = payload;
        this.value = delayMs;
    }

    public EmbedJob(int times, String directoryPath) {
        this(times, 3, directoryPath);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                //引擎加载
                PxEmbedMgr.ThreadInit();
                // ThreadInit precedes StartUp; EmbedTask type 1 tears both down in reverse order.
                PxEmbedMgr.StartUp((Activity) this.payload, this.value);
                break;
            case 1:
                LinkedBlockingQueue<Runnable> sPxUiRunnables = ((LinkedBlockingQueue<Runnable>) this.payload);
                // Runs at most value queued runnables; for example, value 5 with 2 queued runs
                // both and stops at the empty poll.
                for (int i = 0; i < this.value; i++) {
                    Runnable uiRunnable = sPxUiRunnables.poll();
                    if (uiRunnable == null) {
                        break;
                    }
                    uiRunnable.run();
                }
                break;
            case 2:
                ((ProgressTarget) this.payload).update(this.value);
                break;
            case 3:
                String wildcard = CommonUtils2.currentDateString() + "_";
                ArrayList<File> logList = CommonUtils2.listFilesWithSuffix(((String) this.payload), wildcard);
                int size = logList.size();
                int defCount = this.value;
                // Keeps the last defCount files in list order and deletes the rest; with 7
                // matching files and defCount 5, indexes 0 and 1 are deleted. Nothing is deleted
                // when there are no more files than defCount, or when defCount is 0 or less.
                if (size >= defCount && defCount > 0) {
                    for (int i = 0; i < size; i++) {
                        File curLogFile = logList.get(i);
                        if (curLogFile != null) {
                            Log.w("centauriComm<Log>", "get: " + curLogFile.getName());
                            if (i < size - defCount) {
                                Log.w("centauriComm<Log>", "delete: " + curLogFile.getName());
                                curLogFile.delete();
                            }
                        }
                    }
                }
                break;
            default:
                TextView text = (TextView) ((DownloadProgress) this.payload).progressText;
                String lower = "已下载" + this.value + "%";
                text.setText(lower);
                break;
        }
    }

}
