/*
 * The service hosting the background pre-download engine. Actions "fetch", "start" and "stop"
 * drive the engine; the engine works only while the cloud switch bgPreDownload is on.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belmeno.mgpa.bgdownload.strategy.dolphin.v1.DolphinDownloadCoreImpl;
import com.belmeno.mgpa.toolkit.model.DataRecorder;

public final class PreDownloadService extends Service {
    static volatile DownloadCore core;

    public static boolean isOpen() {
        return DataRecorder.isBgPreDownloadFuncOpen();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (core == null) {
            core = new DolphinDownloadCoreImpl();
        }
        core.onCreate(this, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("fetch".equals(action)) {
            core.fetchPreDownloadTasks();
        } else if ("start".equals(action)) {
            core.startDownload();
        } else if ("stop".equals(action)) {
            core.stop();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        core.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
