package com.syrotro.gcloud.msdk.pelronix.webview;

/** The mode of the open web view (process-wide). */
public final class MSDKWebViewMode {
    private static volatile MSDKWebViewModeType mode = MSDKWebViewModeType.DefaultMode;

    private MSDKWebViewMode() {}

    public static void SetWebViewMode(MSDKWebViewModeType type) {
        mode = type;
    }

    public static MSDKWebViewModeType GetWebViewMode() {
        return mode;
    }
}
