package com.belmeno.mgpa.bgdownload;

/** Stages of a pre-download job, in order. */
public enum PreDownloadJobStatus {
    JOB_CREATE, INFO_FETCH_START, INFO_FETCH_END, DOWNLOAD_START, DOWNLOAD_PAUSE, FOLLOW_END
}
