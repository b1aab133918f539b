/*
 * Receives the string that evaluateJavascript hands back and acts on it according to the kind
 * chosen at construction. Kind 0 treats the target as a JsBridge and posts a BridgeInitRunner to
 * its WebView. Kind 1 only logs whether the bridge init script produced a value. Any other kind
 * treats the target as a BridgeTask and logs the outcome of the reply script built by JsBridge.
 * The target's type must match the kind, or the cast fails.
 */
package app.jsbridge;

import android.webkit.ValueCallback;

import centauri.CentauriHelper;

import com.centauri.oversea.business.h5.webview.MWebView;

import web.BridgeTask;

public final class ScriptResultCallback implements ValueCallback {

    private static final String TAG = "MJsBridge";

    public final int kind;
    public final Object target;

    public ScriptResultCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void onScriptResult(String result) {

        switch (kind) {
            case 0:
                // The result string is ignored here; the posted runner evaluates the init script
                // on the WebView's thread and reports back through a kind-1 callback.
                JsBridge bridge = (JsBridge) target;
                // 打印日志，记录运行初始化回调的成功状态
                CentauriHelper.logVerbose(TAG, "runInitializationCallback called with success: " + true);

                // 创建Runnable任务，实际执行初始化回调
                BridgeInitRunner runner = new BridgeInitRunner(bridge);

                // 投递到WebView所在的UI线程执行Runnable
                MWebView webView = bridge.webView;
                webView.post(runner);

                CentauriHelper.logVerbose(TAG, "Bridge initialized successfully");
                break;
            case 1:
                // The script's value arrives JSON-encoded, so a missing value shows up as the text
                // "null" and is treated like a Java null.
                if (result != null && !result.equals("null")) {
                    // 桥接初始化成功
                    CentauriHelper.logVerbose(TAG, "Bridge initialization callback executed successfully, success: " + true);
                } else {
                    // 处理返回null的情况
                    CentauriHelper.logInfo(TAG, "Bridge initialization callback returned null");
                }
                break;
            default:
                // 处理JavaScript执行结果的回调方法
                // 参数result: JavaScript执行的返回结果
                String logMessage;

                // 检查返回结果是否为null或字符串"null"
                if (result == null || result.equals("null")) {
                    // 返回null时的日志信息
                    logMessage = "evaluateJavascript returned null - check browser console for details";
                    CentauriHelper.logInfo(TAG, logMessage);
                } else {
                    // 处理返回结果去除首尾的引号（如果存在）
                    result = result.startsWith("\"") && result.endsWith("\"") ? result.substring(1, result.length() - 1) : result;

                    // 根据不同的执行结果返回不同的日志信息
                    if ("success".equals(result)) {
                        // 传统回调执行成功的日志信息
                        logMessage = "Traditional callback executed successfully with result: " + ((BridgeTask) target).result;
                        CentauriHelper.logVerbose(TAG, logMessage);
                    } else {
                        // 检查结果是否以"error:"开头
                        if (result.startsWith("error:")) {
                            // 传统回调执行错误的日志信息
                            logMessage = com.tencent.beacon.core.wup.d_2.r("Traditional callback execution error: ", result, ", result: ").append(((BridgeTask) target).result).toString();
                            CentauriHelper.logError(TAG, logMessage);
                        } else {
                            // 检查结果是否为"callback_not_found"
                            if ("callback_not_found".equals(result)) {
                                // 回调未找到的日志信息
                                logMessage = "Callback not found - frontend did not provide callback. Result: " + ((BridgeTask) target).result;
                                CentauriHelper.logInfo(TAG, logMessage);
                            } else {
                                // 检查结果是否为"bridge_not_found"
                                if ("bridge_not_found".equals(result)) {
                                    // 桥接未找到的日志信息
                                    logMessage = "WebViewJavascriptBridge not found! Bridge may not be initialized.";
                                    CentauriHelper.logError(TAG, logMessage);
                                } else {
                                    // 其他结果的日志信息
                                    logMessage = com.tencent.beacon.core.wup.d_2.r("Traditional callback result: ", result, ", result: ").append(((BridgeTask) target).result).toString();
                                    CentauriHelper.logVerbose(TAG, logMessage);
                                }
                            }
                        }
                    }
                }
        }

    }

    @Override
    public final void onReceiveValue(Object obj) {
        // Connects the untyped ValueCallback to onScriptResult by casting the received value to
        // String.
        onScriptResult((String) obj);
    }
}
