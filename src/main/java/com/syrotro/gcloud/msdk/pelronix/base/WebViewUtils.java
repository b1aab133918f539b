/*
 * Web view state shared in the game process: whether the H5 browser is open, and the callback its
 * messages go to (by default the web view observer set through MSDKWebView.setWebViewObserver).
 */
package com.syrotro.gcloud.msdk.pelronix.base;

import com.syrotro.gcloud.msdk.api.MSDKCore;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewObserver;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import org.json.JSONException;

public final class WebViewUtils {
    public static volatile boolean isRunning;

    public static volatile WebViewCallback callback = new WebViewCallback() {
        @Override
        public void handlerIPCMsg(int msgType, int observerId, String jsonMsg, String seqId) {
            // The H5 browser's close (21) reaches the observer as its close event (100, CLOSE).
            MSDKWebViewRet ret = new MSDKWebViewRet(msgType == 21 ? MSDKWebView.CLOSE : 0, 0);
            ret.msgType = msgType == 21 ? 100 : msgType;
            ret.msgJsonData = jsonMsg;
            notifyObserver(ret);
        }

        @Override
        public void embedwebviewCallback(int observerId, String retJson, String seqId) {
            try {
                notifyObserver(new MSDKWebViewRet(retJson));
            } catch (JSONException e) {
                MSDKLog.e(seqId, "embed web view result is not JSON: " + e.getMessage());
            }
        }
    };

    private WebViewUtils() {}

    private static void notifyObserver(MSDKWebViewRet ret) {
        MSDKWebViewObserver observer = MSDKCore.webViewObserver;
        if (observer != null) observer.onWebViewOptNotify(ret);
    }
}
