/*
 * MSDK web view observer for one plugin: a close event (msgType 100) is posted to the plugin's
 * handler as DispatchTask kind 18, which answers the openWebViewUrl / openPrajnaWebView call that
 * waits for the close (realNameResult). Other web view events are only logged.
 */
package app.msdk;

import android.util.Log;

import app.rtsp.dispatch.DispatchTask;

import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewObserver;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;

public final class SessionObserver implements MSDKWebViewObserver {
    private final MsdkLoginPlugin plugin;

    public SessionObserver(MsdkLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onWebViewOptNotify(MSDKWebViewRet ret) {
        if (ret != null && ret.msgType == 100) {
            plugin.handler.post(new DispatchTask(18, plugin, ret));
        } else {
            Log.d("CnMsdk", "MSDK webview event msgType=" + (ret == null ? -1 : ret.msgType));
        }
    }
}
