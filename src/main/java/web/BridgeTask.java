/*
 * Runs a JS bridge script on the page; ScriptResultCallback kind 2 logs what it returned, with
 * result being the value the script handed to the page's callback.
 */
package web;

import app.jsbridge.JsBridge;
import app.jsbridge.ScriptResultCallback;

public final class BridgeTask implements Runnable {
    public final JsBridge bridge;
    public final String script;
    public final String result;

    public BridgeTask(JsBridge bridge, String script, String result, int kind) {
        this.bridge = bridge;
        this.script = script;
        this.result = result;
    }

    @Override
    public void run() {
        bridge.webView.evaluateJavascript(script, new ScriptResultCallback(this, 2));
    }
}
