package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

/** A background pre-download engine hosted by PreDownloadService. */
public interface DownloadCore {
    DownloaderLibType getType();

    void onCreate(Service service, String intent);

    void onDestroy(Service service);

    void destroy();

    boolean isValid();

    void fetchPreDownloadTasks();

    void startDownload();

    void stop();

    void startDownloadFollow();

    String queryTask(boolean isFullTask);

    long getDownloadSized();

    void deletePreDownloadFiles(String[] fileNames);
}
