/*
 * JS bridge of the embedded web view. A prompt {"MsdkMethod": ...} is handled: "closeWebView" closes
 * the view, any other method goes to the game as it is (EmbedWebViewManager.sendJsToGame). The game's
 * calls and the lifecycle reach the page as msdkCall(json).
 */
package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;

import org.json.JSONObject;

public class EmbedJsProcessor {
    private final ToolBarWebView view;

    public EmbedJsProcessor(ToolBarWebView view) {
        this.view = view;
    }

    /** False for a prompt that is not an MSDK message (the page's own prompt). */
    public boolean processJsMessage(String msg) {
        String method;
        try {
            method = new JSONObject(msg).getString("MsdkMethod");
        } catch (Exception e) {
            return false;
        }
        if ("closeWebView".equals(method)) {
            view.close();
        } else {
            EmbedWebViewManager.getInstance().sendJsToGame(msg);
        }
        return true;
    }

    public void sendToJs(String json) {
        view.evaluateJavascript("msdkCall(" + JSONObject.quote(json) + ")");
    }

    public void onResume() {
        sendToJs("{\"MsdkMethod\":\"onResume\"}");
    }

    public void onStop() {
        sendToJs("{\"MsdkMethod\":\"onStop\"}");
    }
}
