package com.syrotro.gcloud.msdk.pelronix.webview;

/** Who opened the web view: the game (MSDK), GCloud, or nobody yet. */
public enum MSDKWebViewModeType {
    DefaultMode, GameMode, GCloudMode
}
