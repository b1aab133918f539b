package com.belmeno.mgpa.downloader;

/** Why a download task is paused. */
public enum PauseReason {
    NONE
}
