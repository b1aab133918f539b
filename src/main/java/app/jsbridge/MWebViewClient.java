/*
 * Routes every page event and navigation of an MWebView through one WebViewClient: it logs load
 * stages, feeds performance and stat reporting when the view's reportEnabled flag is on, and shows
 * load and SSL errors as the page title through the view's pageCallback. Navigation is taken over
 * completely: external app schemes go to Android intents, a special bridge URL injects the
 * JavaScript bridge, payment result URLs end the activity, and everything else is matched against
 * the intercept rules of the view's UrlBuilder or reloaded with a computed Referer header.
 * onPageFinished stores currentPageUrl on the view, and shouldOverrideUrlLoading later reads that
 * field back as a Referer fallback.
 */
package app.jsbridge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.keyset.TaskExecutor;
import app.network.handler.DetectCallback;
import app.webview.WebActivityCallback;
import centauri.CentauriHelper;
import com.centauri.oversea.api.ApiErrorLogger;
import com.centauri.oversea.business.h5.webview.MWebView;

import core.CryptoUtil;
import intercept.UrlBuilder;
import stats.PerfMonitor;
import stats.StatReporter;
import text.StringUtils;
import unnamed.LogAndStringUtil;

import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Every navigation decision returns true, so WebView never follows a link by itself and each load
 * that proceeds is an explicit loadUrl call made here.
 */
public final class MWebViewClient extends WebViewClient {

    /**
     * The view this client serves: its flags (reportEnabled, interceptEnabled, payChannel) are
     * read here and its currentPageUrl is written here.
     */
    public final MWebView webView;

    public MWebViewClient(MWebView webView) {
        this.webView = webView;
    }

    /**
     * Marks the first visible commit of a page for performance tracking, but only when the view
     * has reporting switched on.
     */
    @Override
    public final void onPageCommitVisible(WebView webView, String url) {
        super.onPageCommitVisible(webView, url);
        CentauriHelper.logVerbose("MWebView", "onPageCommitVisible url: " + url);
        if (this.webView.reportEnabled) {
            PerfMonitor.start("webview_dom_load");
        }
    }

    /**
     * Runs after each page load.
     */
    @Override
    public final void onPageFinished(WebView webView, String url) {
        CentauriHelper.logVerbose("MWebView", "onPageFinished url: " + url);
        super.onPageFinished(webView, url);
        MWebView mWebView = this.webView;

        // Recorded so that later navigations can send this page as their Referer when no cached or
        // inner referer is available.
        mWebView.currentPageUrl = url;
        CentauriHelper.logVerbose("MWebView", "Updated currentPageUrl for referer: " + mWebView.currentPageUrl);

        if (mWebView.reportEnabled) {
            StatReporter.reporter.report("sdk.webview.onfinish", "");
            // Detection work runs through TaskExecutor rather than inline on this callback, with
            // the same argument 3 used on the error path.
            TaskExecutor.INSTANCE.execute(new DetectCallback(mWebView, 3));
        }
        // A registered pageCallback is only logged here; nothing is called on it when a page
        // finishes.
        PageCallback pageCallback = mWebView.pageCallback;
        if (pageCallback != null) {
            CentauriHelper.logVerbose("CTIWebActivity", "setListeners onPageFinished: " + url);
        }
    }

    /**
     * Only logs the start of a load and defers to the default behaviour.
     */
    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        CentauriHelper.logVerbose("MWebView", "onPageStarted url: " + url);
        super.onPageStarted(webView, url, favicon);
    }

    /**
     * Reports a load failure: logs the description, reports an error stat and runs the same
     * detection task as onPageFinished when reporting is on. It then shows the platform's error
     * description as the page title through pageCallback.
     */
    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        CentauriHelper.logError("MWebView", "onReceivedError description: " + description);
        super.onReceivedError(webView, errorCode, description, failingUrl);
        MWebView mWebView = this.webView;
        if (mWebView.reportEnabled) {
            StatReporter.reporter.report("sdk.webview.err", "");
            TaskExecutor.INSTANCE.execute(new DetectCallback(mWebView, 3));
        }
        PageCallback pageCallback = mWebView.pageCallback;
        if (pageCallback != null) {
            ((WebActivityCallback) pageCallback).showTitle(description);
        }
    }

    /**
     * Logs the SSL error code, certificate and page URL, then calls super, whose default
     * WebViewClient behaviour cancels the load. The user then sees a fixed SSL error text in the
     * title bar if a pageCallback is set.
     */
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SslCertificate cert = error.getCertificate();
        String pageUrl = view.getUrl();
        CentauriHelper.logError("MWebView", "onReceivedSslError:" + error.getPrimaryError() + ", cert=" + (cert == null ? "null" : cert.toString()) + ", pageUrl=" + pageUrl);

        // No proceed call is made anywhere, so a page with a certificate error is never shown.
        super.onReceivedSslError(view, handler, error);
        PageCallback callback = this.webView.pageCallback;
        if (callback != null) {
            ((WebActivityCallback) callback).showTitle("request error,https ssl error.");
        }
    }

    /**
     * The platform calls this on a background thread, so the bridge-loaded request is handed to
     * the view's runOnMainThread instead of being handled here. The Referer header is only logged,
     * and the default response is always returned, so no request is replaced.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String requestUrl = request.getUrl().toString();
        if ("https://__bridge_loaded__/".equals(requestUrl)) {
            this.webView.runOnMainThread(new WebTask(1, this, request));
        }

        // Capture Referer from request headers
        if (request.getRequestHeaders() != null) {
            String referer = (String) request.getRequestHeaders().get("Referer");
            if (referer != null && !referer.isEmpty()) {
                CentauriHelper.logDebug("MWebView", "Captured Referer from request headers: " + referer);
            }
        }

        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Decides every navigation, checking in order: external app schemes, the bridge URL, the two
     * payment result URLs, the view's intercept rules, a referer query parameter, and finally a
     * plain reload. Each branch returns true.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        CentauriHelper.logDebug("MWebView", "shouldOverrideUrlLoading url: " + url);

        MWebView mWebView = this.webView;
        CentauriHelper.logDebug("MWebView", "payChannel = : " + mWebView.payChannel);
        //app scheme
        if (url.contains("weixin://") || url.contains("shopeeid://") || url.contains("nidlogin://")
            || url.contains("kakaotalk://") || url.contains("gojek://")) {
            try {
                CentauriHelper.logDebug("MWebView", "Detected external app scheme, attempting to launch: " + url);
                Intent launchIntent = new Intent();
                launchIntent.setAction(Intent.ACTION_VIEW);
                launchIntent.setData(Uri.parse(url));
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(launchIntent);
                return true;
            } catch (Exception e) {
                ApiErrorLogger.logError(e, new StringBuilder("Failed to launch external app for URL: ").append(url).append(", error: "), "MWebView");
                return true;
            }
        }

        // Injects the page-side bridge object once per page, as the script does nothing if
        // window.WebViewJavascriptBridge already exists. callHandler posts a JSON string with
        // action and content to window.AndroidBridge, keeping only the latest callback.
        // registerHandler stores named handlers that _callHandler invokes with errors caught.
        // Functions queued in window.WVJBCallbacks are called with the bridge and the queue is
        // cleared.
        if ("https://__bridge_loaded__/".equals(url)) {
            JsBridge bridge = mWebView.jsBridge;
            ScriptResultCallback callback = new ScriptResultCallback(bridge, 0);
            bridge.webView.evaluateJavascript("if (!window.WebViewJavascriptBridge) {" + "  window.WebViewJavascriptBridge = {" + "    _handlers: {}," + "    callHandler: function(action, data, callback) {" + "      if (callback) this.callback = callback;" + "      window.AndroidBridge.postMessage(JSON.stringify({action: action, content: data}));" + "    }," + "    callback: null," + "    registerHandler: function(handlerName, handler) {" + "      if (!this._handlers) this._handlers = {};" + "      this._handlers[handlerName] = handler;" + "    }," + "    _callHandler: function(handlerName, data, responseCallback) {" + "      var handler = this._handlers && this._handlers[handlerName];" + "      if (handler && typeof handler === 'function') {" + "        try {" + "          handler(data, responseCallback);" + "        } catch (e) {" + "          console.error('Handler error:', e);" + "        }" + "      }" + "    }" + "  };" + "  if (window.WVJBCallbacks) {" + "    for (var i = 0; i < window.WVJBCallbacks.length; i++) {" + "      window.WVJBCallbacks[i](window.WebViewJavascriptBridge);" + "    }" + "    window.WVJBCallbacks = null;" + "  }" + "}", callback);
            return true;
        } else if ("centauri://sdk.os_mp.result.success".equals(url) && "os_mp".equals(mWebView.payChannel)) {
            ((WebActivityCallback) mWebView.resultCallback).finishWithResult(0);
            return true;
        } else if ("centauri://sdk.os_mp.result.cancel".equals(url) && "os_mp".equals(mWebView.payChannel)) {
            ((WebActivityCallback) mWebView.resultCallback).finishWithResult(1);
            return true;
        } else {
            // Rule-based interception runs only when enabled and a UrlBuilder is attached;
            // otherwise control skips to the referer parameter check.
            if (mWebView.interceptEnabled) {
                AppRequest appRequest = mWebView.urlIntercept;
                if (appRequest != null) {
                    UrlBuilder mUrlIntercept = (UrlBuilder) appRequest;

                    RefererWebViewClient refererWebViewClient;
                    // Installs a RefererWebViewClient as the view's client, wrapping the current
                    // one (normally this instance) unless one is already installed. Later
                    // callbacks for this view then reach the wrapper instead of this object.
                    if (view.getWebViewClient() == null) {
                        refererWebViewClient = new RefererWebViewClient(mUrlIntercept);
                        view.setWebViewClient(refererWebViewClient);
                    } else if (!(view.getWebViewClient() instanceof RefererWebViewClient)) {
                        refererWebViewClient = new RefererWebViewClient(mUrlIntercept, view.getWebViewClient());
                        view.setWebViewClient(refererWebViewClient);
                    }

                    // Rules are tried in list order and the first whose key matches the whole URL
                    // wins, since Pattern.matches needs a full match. For example, a key ending in
                    // ".*" matches any URL with that prefix, while a bare host pattern never
                    // matches a URL with a path.
                    if (!TextUtils.isEmpty(url) && mUrlIntercept.rules != null && !((ArrayList) mUrlIntercept.rules).isEmpty()) {
                        BridgeConfig bridgeConfig = null;
                        Iterator it = ((ArrayList) mUrlIntercept.rules).iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            BridgeConfig next = (BridgeConfig) it.next();
                            if (Pattern.matches(next.key, url)) {
                                bridgeConfig = next;
                                break;
                            }
                        }

                        CentauriHelper.logDebug("MUrlIntercept", "------->0");
                        // A rule's label picks the action; any label other than scheme, intent or
                        // referrer is treated as a custom URL rewrite.
                        if (bridgeConfig != null) {
                            if (bridgeConfig.label.equals("scheme")) {
                                // If the scheme intent cannot be started, the exception is dropped
                                // and the not-installed toast below is shown instead.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    view.getContext().startActivity(intent);
                                    return true;
                                } catch (Exception ignored) {
                                }
                            } else if (bridgeConfig.label.equals("intent")) {
                                // Parses an intent: URI, then clears its component and selector,
                                // marks it browsable and strips every URI grant flag. This way the
                                // page-supplied URI is resolved only by normal browsable intent
                                // matching and carries no permission grants.
                                Intent intent = null;
                                try {
                                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                } catch (URISyntaxException e) {
                                    Log.e("MUrlIntercept", "URISyntaxException: " + e.getLocalizedMessage());
                                }
                                if (intent != null) {
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

                                    // Resolving first lets a missing app produce the toast without
                                    // trying startActivity; a parse failure or a start failure
                                    // also ends at the toast after this branch.
                                    if (view.getContext().getPackageManager().resolveActivity(intent, 0) == null) {
                                        Toast.makeText(view.getContext(), CryptoUtil.getStringByName(view.getContext(), "unipay_error_not_installed"), Toast.LENGTH_LONG).show();
                                        return true;
                                    }
                                    try {
                                        view.getContext().startActivity(intent);
                                        return true;
                                    } catch (Exception e) {
                                        Log.e("MUrlIntercept", "ActivityNotFoundException: " + e.getLocalizedMessage());
                                    }
                                }
                            } else if (bridgeConfig.label.equals("referrer")) {
                                // Reloads the same URL with a Referer built from the rule value.
                                // {env} becomes hk for release, dev for dev and sandbox for
                                // anything else, including null, and the original query is
                                // appended. For example, value a/{env}/b with env release and URL
                                // x?k=1 gives Referer a/hk/b?k=1. On an exception the URL still
                                // loads, but with no headers.
                                HashMap<String, String> extraHeaders = new HashMap<>();
                                try {
                                    int index = url.lastIndexOf('?');
                                    String query = index != -1 ? url.substring(index) : "";

                                    String str3 = bridgeConfig.value;
                                    String env = "sandbox";
                                    if ("release".equals(mUrlIntercept.env)) {
                                        env = "hk";
                                    } else if ("dev".equals(mUrlIntercept.env)) {
                                        env = mUrlIntercept.env;
                                    }
                                    String str5 = str3.replace("{env}", env) + query;
                                    CentauriHelper.logVerbose("MUrlIntercept", " handleReferrer matched url: " + url);
                                    CentauriHelper.logVerbose("MUrlIntercept", "handleReferrer integerUrl url: " + str5);
                                    extraHeaders.put("Referer", str5);
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                                view.loadUrl(url, extraHeaders);
                                return true;
                            } else {
                                // Rewrites the navigation to a new URL built the same way as the
                                // referrer case, using the rule value with {env} replaced and the
                                // original query (from the last '?') appended. For example, value
                                // a/{env}/b, env dev and URL x?k=1 give a/dev/b?k=1.
                                int lastIndexOf = url.lastIndexOf('?');
                                String query = lastIndexOf != -1 ? url.substring(lastIndexOf) : "";
                                String str3 = bridgeConfig.value;

                                String env = "sandbox";
                                if ("release".equals(mUrlIntercept.env)) {
                                    env = "hk";
                                } else if ("dev".equals(mUrlIntercept.env)) {
                                    env = mUrlIntercept.env;
                                }
                                String str5 = StringUtils.concat(str3.replace("{env}", env), query);
                                CentauriHelper.logVerbose("MUrlIntercept", "handleCustomUrl matched url: " + url);
                                CentauriHelper.logVerbose("MUrlIntercept", "handleCustomUrl integerUrl url: " + str5);
                                view.loadUrl(str5);
                                return true;
                            }
                            // Reached only when a scheme or intent rule could not start an
                            // activity.
                            Toast.makeText(view.getContext(), CryptoUtil.getStringByName(view.getContext(), "unipay_error_not_installed"), Toast.LENGTH_LONG).show();
                            return true;
                        }
                        // With rules present but none matching, UrlBuilder gets a chance to handle
                        // the URL; otherwise it is loaded plainly below.
                        if (UrlBuilder.interceptSpecialUrl(view, url)) {
                            return true;
                        }
                    } else {
                        // With no URL or no rules, the pay-channel referer logic runs after the
                        // special-URL check.
                        if (UrlBuilder.interceptSpecialUrl(view, url)) {
                            return true;
                        }
                        // The referer handling below applies only to these pay channels
                        String payChannel = null;
                        // getDeclaredField looks only at the runtime class itself, so a subclass
                        // of MWebView that does not redeclare payChannel throws here and leaves
                        // payChannel null.
                        try {
                            if (view instanceof MWebView) {
                                Field payChannelField = view.getClass().getDeclaredField("payChannel");
                                payChannelField.setAccessible(true);
                                payChannel = (String) payChannelField.get(view);
                            }
                        } catch (Exception e) {
                            LogAndStringUtil.logError(e, "Error getting payChannel: ", "MUrlIntercept");
                            payChannel = null;
                        }

                        if ("os_mp".equals(payChannel) || "os_midaspay".equals(payChannel) || "h5_mall".equals(payChannel)) {
                            // For these channels the listed app schemes are opened again here
                            // without FLAG_ACTIVITY_NEW_TASK. On failure they fall through to the
                            // Referer lookup.
                            if (url.contains("weixin://") || url.contains("shopeeid://") || url.contains("nidlogin://")
                                || url.contains("kakaotalk://") || url.contains("gojek://")) {

                                try {
                                    CentauriHelper.logDebug("MUrlIntercept", "Handling unknown URL scheme: " + url);
                                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    view.getContext().startActivity(launchIntent);
                                    return true;
                                } catch (Exception e) {
                                    ApiErrorLogger.logError(e, new StringBuilder("Failed to handle URL scheme: ").append(url).append(", error: "), "MUrlIntercept");
                                }
                            }

                            // Referer precedence: the UrlBuilder's cached value, then the view's
                            // referer field if it contains the payment host (which also fills the
                            // cache), then currentPageUrl set by onPageFinished, then
                            // WebView.getUrl().
                            String referer = null;
                            try {
                                // 最高优先级：使用之前缓存的wx.tenpay.com Referer
                                if (!TextUtils.isEmpty(mUrlIntercept.cachedReferer)) {
                                    CentauriHelper.logVerbose("MUrlIntercept", "Get cached wx.tenpay.com Referer: " + mUrlIntercept.cachedReferer);
                                    referer = mUrlIntercept.cachedReferer;
                                } else {
                                    boolean found = false;
                                    // 备选方案：尝试从WebView内部获取当前页面URL（fallback）
                                    if (view instanceof MWebView) {
                                        try {
                                            Field refererField = view.getClass().getDeclaredField("referer");
                                            refererField.setAccessible(true);
                                            referer = (String) refererField.get(view);

                                            if (referer != null && referer.contains("wx.tenpay.com")) {
                                                mUrlIntercept.cachedReferer = referer;
                                                CentauriHelper.logVerbose("MUrlIntercept", "Get MWebView inner referer:" + referer);
                                                found = true;
                                            }
                                        } catch (NoSuchFieldException ignored) {
                                        }
                                        // A missing currentPageUrl field is not caught locally and
                                        // goes to the outer catch, which clears the referer.
                                        if (!found) {
                                            Field urlField = view.getClass().getDeclaredField("currentPageUrl");
                                            urlField.setAccessible(true);
                                            referer = (String) urlField.get(view);
                                            if (referer != null && !referer.isEmpty()) {
                                                CentauriHelper.logVerbose("MUrlIntercept", "Get MWebView currentPageUrl:" + referer);
                                                found = true;
                                            }
                                        }
                                    }
                                    // Overwrites any non-matching value read from the referer
                                    // field, so a referer outside the payment host is never sent.
                                    if (!found) {
                                        // Try to get current URL from WebView's default method
                                        referer = view.getUrl();
                                        if (referer == null || referer.isEmpty()) {
                                            referer = null;
                                        } else {
                                            CentauriHelper.logVerbose("MUrlIntercept", "Get WebView default url:" + referer);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                LogAndStringUtil.logError(e, "Error getting current page URL: ", "MUrlIntercept");
                                referer = null;
                            }

                            // Without a usable referer the method falls through to the plain
                            // loadUrl after this block.
                            if (referer != null && !referer.isEmpty()) {
                                HashMap<String, String> headers = LogAndStringUtil.newHashMap("Referer", referer);
                                CentauriHelper.logDebug("MUrlIntercept", "Loading URL with Referer for os_h5: " + referer);
                                CentauriHelper.logDebug("MUrlIntercept", "Target URL: " + url);
                                view.loadUrl(url, headers);
                                return true;
                            }
                        }
                    }
                    // Every intercept path that did not return earlier reloads the URL unchanged.
                    view.loadUrl(url);
                    return true;
                }
            }

            // Takes the text between the first referer= and the next & as the header, without
            // URL-decoding. For example, p?referer=abc&x=1 sends Referer abc and loads the full
            // URL.
            if (url.contains("referer=")) {
                String referer = url.split("referer=", -1)[1].split("&")[0];
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Referer", referer);
                view.loadUrl(url, headers);
                return true;
            }

            // The fallback reload also returns true, keeping every navigation in this client's
            // hands.
            view.loadUrl(url);
            return true;
        }
    }
}
