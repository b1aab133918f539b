package com.belmeno.mgpa.download;

import android.content.Context;
import android.content.Intent;

import com.belmeno.mgpa.bgdownload.core.PreDownloadService;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

/** Starts the background pre-download service to look for new pre-download tasks. */
public final class BgPreDownloadHelper {
    private static final BgPreDownloadHelper INSTANCE = new BgPreDownloadHelper();

    public static BgPreDownloadHelper getInstance() {
        return INSTANCE;
    }

    public void updateBgPreDownloadNewTask() {
        Context context = AppUtil.getAppContext();
        try {
            context.startService(new Intent(context, PreDownloadService.class).setAction("fetch"));
        } catch (RuntimeException e) {
            LogUtil.error("start pre-download service failed", e);
        }
    }
}
