/*
 * Runs the page script on the WebView's thread. The script calls
 * window.WebViewJavascriptBridge.callback with the bridge object itself and then clears it. The
 * outcome is logged by a kind-1 ScriptResultCallback.
 */
package app.jsbridge;

public final class BridgeInitRunner implements Runnable {

    public final JsBridge bridge;

    public BridgeInitRunner(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        bridge.webView.evaluateJavascript("if (window.WebViewJavascriptBridge && window.WebViewJavascriptBridge.callback) {  try {    window.WebViewJavascriptBridge.callback(window.WebViewJavascriptBridge);    window.WebViewJavascriptBridge.callback = null;  } catch (e) {    console.error('Bridge init callback error:', e);  }}", new ScriptResultCallback(this, 1));
    }
}
