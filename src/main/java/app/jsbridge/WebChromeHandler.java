package app.jsbridge;

import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.webview.WebActivityCallback;

import logging.LogUtil;

import com.centauri.oversea.api.ApiErrorLogger;
import com.centauri.oversea.business.h5.CTIWebActivity;
import com.centauri.oversea.business.h5.webview.MWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.keyset.TaskExecutor;
import app.network.handler.DetectCallback;

import intercept.InterceptRuleManager;

import stats.PerfMonitor;
import stats.StatReporter;

import textutil.StringUtils;

public final class WebChromeHandler extends WebChromeClient {
    public final MWebView view;

    public WebChromeHandler(MWebView view) {
        this.view = view;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // With no callback, no parsing happens, but the alert is still cancelled and consumed
        // below.
        ActivityCallback callback = this.view.callback;
        if (callback != null) {
            // The callback is assumed to be a WebActivityCallback; any other ActivityCallback type
            // would throw ClassCastException here.
            WebActivityCallback cb = (WebActivityCallback) callback;
            CTIWebActivity activity = cb.activity;
            InterceptRuleManager mgr = activity.interceptManager;

            if (message.startsWith("oversea://jsbridge?")) {
                HashMap<String, String> mapParams = new HashMap<String, String>();

                String param = message.split("\\?", -1)[1];
                try {
                    if (!TextUtils.isEmpty(param)) {
                        String[] splitParam = param.split("&");
                        for (int i = 0; i < splitParam.length; i++) {
                            // A pair with no "=" maps to "". A pair such as "k=v=w" splits into
                            // three parts and keeps only "v". A repeated key keeps its last value,
                            // and values other than intercept are not URL-decoded.
                            String[] keyValue = splitParam[i].split("=");
                            if (!TextUtils.isEmpty(keyValue[0])) {
                                mapParams.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
                            }
                        }
                    } else {
                        LogUtil.logDebug("url2Map", "The parameter after the URL is null");
                    }
                } catch (Exception e) {
                    // Parse failures are only logged, so the map keeps the pairs read before the
                    // failure and processing continues.
                    LogUtil.logInfo("url2Map", e.toString());
                }

                if ("response".equals(mapParams.get("action"))) {
                    String interceptMsgStr = (String) mapParams.get("intercept");
                    if (!TextUtils.isEmpty(interceptMsgStr)) {
                        try {
                            interceptMsgStr = URLDecoder.decode(interceptMsgStr, "utf-8");
                            LogUtil.logVerbose("IH5", "interceptMsg: " + interceptMsgStr);
                            // Each element must have string "rule" and "type" fields, while "url"
                            // defaults to "". A bad element throws and stops the loop, but rules
                            // added before it stay in the list.
                            JSONArray interceptMsgArray = new JSONArray(interceptMsgStr);
                            for (int i = 0; i < interceptMsgArray.length(); i++) {
                                JSONObject obj = interceptMsgArray.getJSONObject(i);
                                InterceptRule rule = new InterceptRule();
                                rule.rule = obj.getString("rule");
                                rule.url = obj.optString("url");
                                rule.type = obj.getString("type");
                                // Rules are appended, never replaced, so repeated response
                                // messages build up the list, duplicates included.
                                mgr.rules.add(rule);
                            }
                        } catch (UnsupportedEncodingException e) {
                            ApiErrorLogger.logException(e, new StringBuilder("parseInterceptProtocol UnsupportedEncodingException: "), "IH5");
                        } catch (JSONException e2) {
                            ApiErrorLogger.logException(e2, new StringBuilder("parseInterceptProtocol JSONException: "), "IH5");
                        }
                    }
                }
                // handleParams runs for every bridge message, whatever its action, and even when
                // the map is empty.
                mgr.handleParams(mapParams);
            }
            // Runs for every alert while a callback exists, bridge message or not, and points the
            // intercept client at the manager's own list object.
            activity.interceptClient.interceptRules = activity.interceptManager.rules;
        }

        // Cancelling and returning true tells WebView the alert is handled, so the page's alert()
        // returns at once without showing a dialog.
        result.cancel();
        return true;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        MWebView webView = this.view;
        // firstLoad is cleared below, so the timing report and detection run only once, the first
        // time progress hits 100.
        if (webView.firstLoad && newProgress == 100) {
            // Both timers are stopped before their elapsed values are read; process_load and
            // webview_dom_load are only read here.
            PerfMonitor.stop("page_load");
            PerfMonitor.stop("webview_load");

            long webviewTime = PerfMonitor.elapsed("webview_load");
            long processTime = PerfMonitor.elapsed("process_load");
            long pageTime = PerfMonitor.elapsed("page_load");
            long isVisable = PerfMonitor.elapsed("webview_dom_load");

            int isCache = webView.isCache;

            StatReporter.reporter.report("sdk.webview.end", "time=" + webviewTime + "&processtime=" + processTime + "&pagetime=" + pageTime + "&isvisable=" + isVisable + "&isCache=" + isCache);

            // Starts the DetectCallback on the shared TaskExecutor instead of the WebView callback
            // thread.
            TaskExecutor.INSTANCE.execute(new DetectCallback(webView, 3));
            webView.firstLoad = false;
        }

        ActivityCallback callback = webView.callback;
        if (callback != null) {
            WebActivityCallback cb = (WebActivityCallback) callback;
            StringUtils.logValue(newProgress, "progress: ", "CTIWebActivity");
            CTIWebActivity activity = cb.activity;

            if (newProgress == 100) {
                // 8 equals View.GONE, so the bar leaves the layout at 100; any lower value shows
                // it again and sets its progress.
                activity.progressBar.setVisibility(8);
            } else {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(newProgress);
            }
        }
    }
}
