/*
 * Native side of a JavaScript bridge. postMessage receives JSON messages from the page and routes
 * them to the close, jsCallNative or browser-opening handlers. Each handler reports back by
 * running the page's one-shot WebViewJavascriptBridge.callback with "success" or "fail". Replies
 * are built as script text and posted to the WebView, so they run on its thread whichever thread
 * delivered the message.
 */
package app.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import centauri.CentauriHelper;

import com.centauri.oversea.business.h5.webview.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.DelayedTask;
import text.StringConcat;
import unnamed.LogAndStringUtil;
import web.BridgeTask;

public final class JsBridge {
    private static final String TAG = "MJsBridge";

    public final Context context;
    public final MWebView webView;

    public JsBridge(Context context, MWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    /**
     * Every reply goes through here; the script clears the callback after one call, so a second
     * reply for the same request gets callback_not_found.
     */
    public final void runTraditionalCallback(String result) {
        CentauriHelper.logVerbose(TAG, "runTraditionalCallback called with result: ".concat(result));

        // 转义参数中的特殊字符，以便嵌入JavaScript字符串
        String escaped = result.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");

        // 构建JavaScript代码，检查并执行桥接对象中的回调函数
        StringBuilder builder = StringConcat.builder("(function() {  console.log('runTraditionalCallback: checking bridge...');  if (!window.WebViewJavascriptBridge) {    console.warn('WebViewJavascriptBridge not found');    return 'bridge_not_found';  }  console.log('WebViewJavascriptBridge found, callback type: ' + typeof window.WebViewJavascriptBridge.callback);  if (window.WebViewJavascriptBridge.callback) {    try {      console.log('Calling callback with result: ",
                escaped, "');      window.WebViewJavascriptBridge.callback('", escaped,
                "');      window.WebViewJavascriptBridge.callback = null;      console.log('Callback executed successfully');      return 'success';    } catch (e) {      console.error('Traditional callback error:', e);      return 'error: ' + e.message;    }  } else {    console.warn('Callback not found - no callback was provided by frontend');    return 'callback_not_found';  }})()");

        // 创建Runnable执行JavaScript代码
        BridgeTask callback = new BridgeTask(this, builder.toString(), result, 1);

        // 将任务发布到主线程的消息队列中执行
        this.webView.post(callback);
    }

    public final void openUrlInBrowser(String url) {
        // 记录日志，URL将在浏览器中打开
        CentauriHelper.logVerbose(TAG, url + " open in browser");

        // 检查URL是否有效
        if (url != null && !url.isEmpty()) {
            try {
                // 创建Intent对象，用于启动浏览器
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // 仅允许在浏览器中打开 http/https 网页地址
                if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    CentauriHelper.logError(TAG, "Failed to open url in browser, unsupported scheme: " + scheme);
                    runTraditionalCallback("fail");
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(uri);
                intent.addFlags(268435456);  // 设置标志位以新任务方式启动

                // 使用WebView的上下文启动活动
                this.webView.getContext().startActivity(intent);
                // Success here only means the Intent was dispatched, not that the page loaded.
                runTraditionalCallback("success");
                return;
            } catch (Exception e) {
                // 构建错误信息字符串
                String errorMessage = com.tencent.beacon.core.wup.d_2.r("Failed to open url in browser, URL: ", url, ", error: ")
                        .append(e.getMessage()).toString();

                // 记录打开失败的错误信息
                CentauriHelper.logError(TAG, errorMessage);
                runTraditionalCallback("fail");
            }
        } else {
            // URL为空的处理逻辑
            CentauriHelper.logError(TAG, "Failed to open url in browser, URL is empty");
            runTraditionalCallback("fail");
        }
    }

    public final void handleClose() {
        CentauriHelper.logVerbose(TAG, "handleClose called - starting close process");

        CentauriHelper.logVerbose(TAG, "handleClose: calling runTraditionalCallback with success");
        // The success reply is posted before the delayed task, so the page's callback runs before
        // the close step fires 200 ms later.
        runTraditionalCallback("success");

        // 使用 WebView 的 postDelayed 方法来实现延迟 finish Activity
        CentauriHelper.logVerbose(TAG, "handleClose: scheduling Activity finish in 200ms");
        DelayedTask closeTask = new DelayedTask(this, 1);
        webView.postDelayed(closeTask, 200L);  // 延迟200毫秒执行关闭操作
    }

    /**
     * 处理从JavaScript调用的原生方法
     *
     * @param content 包含操作指令的JSON字符串
     */
    public final void handleJsCallNative(String content) {
        CentauriHelper.logVerbose(TAG, "handleJsCallNative: content = " + content);

        try {
            if (content != null && !content.isEmpty()) {
                // Malformed text throws JSONException, handled below; a missing action becomes an
                // empty string and falls into the unknown-action branch.
                JSONObject json = new JSONObject(content);
                String actualAction = json.optString("action");

                CentauriHelper.logVerbose(TAG, "jsCallNative - actualAction: " + actualAction);

                // Only "close" is recognized inside jsCallNative content, e.g. {"action":"close"};
                // anything else is answered with "fail".
                if ("close".equals(actualAction)) {
                    handleClose();
                } else {
                    CentauriHelper.logInfo(TAG, "Unknown jsCallNative action: " + actualAction);
                    runTraditionalCallback("fail");
                }
            } else {
                CentauriHelper.logInfo(TAG, "handleJsCallNative: content is null or empty");
                runTraditionalCallback("fail");
            }
        } catch (JSONException exception) {
            // content is never null here, because the exception can only come from parsing
            // non-empty content.
            Object[] args = {exception};
            // 内容作为格式串的一部分，需转义其中的 '%'
            String errorMessage = String.format(LogAndStringUtil.concat("Failed to parse jsCallNative content: ", content.replace("%", "%%")), args);
            CentauriHelper.logError(TAG, errorMessage);

            runTraditionalCallback("fail");
        }
    }

    @JavascriptInterface
    public void postMessage(String message) {
        CentauriHelper.logVerbose(TAG, "Received message from JS: " + message);

        try {
            JSONObject json = new JSONObject(message);
            String action = json.optString("action");
            // content is read as text; for jsCallNative it is parsed again as JSON, and for
            // openURLInAndroidBrower it is used as the URL itself.
            String content = json.optString("content");

            CentauriHelper.logVerbose(TAG, "Parsed - action: [" + action + "], content: [" + content + "]");

            if ("jsCallNative".equals(action)) {
                CentauriHelper.logVerbose(TAG, "Matched action: jsCallNative");
                handleJsCallNative(content);
            } else if ("close".equals(action)) {
                CentauriHelper.logVerbose(TAG, "Matched action: close");
                handleClose();
            } else if ("openURLInAndroidBrower".equals(action)) {
                CentauriHelper.logVerbose(TAG, "Matched action: openURLInAndroidBrower");
                openUrlInBrowser(content);
            } else {
                // 记录未知消息类型的日志信息
                CentauriHelper.logInfo(TAG, "Unknown action: [" + action + "], message: " + message);
            }
        } catch (JSONException e) {
            // 消息作为格式串的一部分，需转义其中的 '%'
            String errorMessage = String.format(LogAndStringUtil.concat("Failed to parse message: ", message.replace("%", "%%")), e);

            CentauriHelper.logError(TAG, errorMessage);
        }
    }
}
