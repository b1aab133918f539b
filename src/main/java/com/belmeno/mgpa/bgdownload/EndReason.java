package com.belmeno.mgpa.bgdownload;

/** Why a pre-download job ended. */
public enum EndReason {
    NONE, NO_ALLOW, NO_TASKS, DOWNLOAD_COMPLETE, DOWNLOAD_ERROR, APK_TOO_OLD
}
