/* Receives the MSDK web view's events (close, JS messages, progress). */
package com.syrotro.gcloud.msdk.api.webview;

public interface MSDKWebViewObserver {
    void onWebViewOptNotify(MSDKWebViewRet ret);
}
