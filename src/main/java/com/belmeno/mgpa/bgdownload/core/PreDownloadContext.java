package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;

/** Pre-download state shared by the service and its engine. */
public final class PreDownloadContext {
    private static final PreDownloadContext INSTANCE = new PreDownloadContext();
    public volatile PreDownloadJobStatus lastStatus;

    public static PreDownloadContext getInstance() {
        return INSTANCE;
    }
}
