/*
 * Bridges platform WebChromeClient callbacks to an h0_2 listener, which sees the wrapping WebView
 * a in place of the platform view. Most callbacks first hand the platform view to a.a(view), then
 * forward the call with a substituted. Platform callback objects such as JsResult, ValueCallback,
 * PermissionRequest and the quota and geolocation callbacks are wrapped in b_2, j_2 or l_2
 * adapters before forwarding, with an integer choosing the adapter's mode. Boolean results from
 * the listener go back to the platform unchanged, so the listener decides whether a dialog, window
 * or chooser request counts as handled.
 */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import console.ConsoleMessageTranslator;
import connection.service.MultiTypeHandler;

public class m_2 extends WebChromeClient {
    /**
     * The wrapper view passed to the listener in place of the platform view in every forwarded
     * callback.
     */
    public final WebView a;
    public final h0_2 b;

    public m_2(WebView webView, h0_2 listener) {
        this.a = webView;
        this.b = listener;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        // A poster from the listener always wins. Only when it is null does the platform's
        // built-in play icon get decoded as a fallback, and if that decoding throws, null is
        // returned.
        Bitmap poster = this.b.getDefaultVideoPoster();
        if (poster == null) {
            try {
                poster = BitmapFactory.decodeResource(this.a.getResources(), android.R.drawable.ic_media_play);
            } catch (Exception ignore) {
            }

        }
        return poster;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        return this.b.getVideoLoadingProgressView();
    }

    @Override
    public final void getVisitedHistory(ValueCallback<String[]> callback) {
        // Mode 0 makes j_2 cast delivered values to String[], matching the history callback's
        // element type.
        j_2 adapter = new j_2(callback, 0);
        this.b.getVisitedHistory(adapter);
    }

    @Override
    public final void onCloseWindow(android.webkit.WebView view) {
        WebView webView = this.a;
        webView.a(view);
        this.b.onCloseWindow(this.a);
    }

    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceId) {
        ConsoleMessageTranslator consoleMessage = new ConsoleMessageTranslator(message, lineNumber, sourceId);
        this.b.onConsoleMessage(consoleMessage);
    }

    @Override
    public final boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Object sharedInstance = MultiTypeHandler.instance;
        // A new Message is built on resultMsg's target handler. Its Runnable callback is built
        // from a fresh MultiTypeHandler and resultMsg, and its obj is that same handler. The
        // listener receives this Message, not resultMsg itself.
        MultiTypeHandler dispatchHandler = new MultiTypeHandler(5);
        Message msg = Message.obtain(resultMsg.getTarget(), new com.dravovik.crashsight.crashreport.crash.g_2(dispatchHandler, resultMsg, 4, false));
        msg.obj = dispatchHandler;
        return this.b.onCreateWindow(this.a, isDialog, isUserGesture, msg);
    }

    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        // The integer given to b_2 selects its mode. The quota, geolocation and prompt adapters
        // receive their platform callback through field b after construction, while the JsResult
        // adapters below take the result in the constructor.
        b_2 updater = new b_2(5);
        updater.b = quotaUpdater;

        this.b.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, updater);
    }

    @Override
    public final void onGeolocationPermissionsHidePrompt() {
        this.b.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        b_2 permissionCallback = new b_2(2);
        permissionCallback.b = callback;
        this.b.onGeolocationPermissionsShowPrompt(origin, permissionCallback);
    }

    @Override
    public final boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
        WebView webView = this.a;
        webView.a(view);
        // Alert, before-unload and confirm all build their adapter as b_2(result, 4), so one mode
        // serves the three plain JsResult cases.
        b_2 jsResult = new b_2(result, 4);

        return this.b.onJsAlert(this.a, url, message, jsResult);
    }

    @Override
    public final boolean onJsBeforeUnload(android.webkit.WebView view, String url, String message, JsResult result) {
        WebView webView = this.a;
        webView.a(view);
        b_2 jsResult = new b_2(result, 4);

        return this.b.onJsBeforeUnload(this.a, url, message, jsResult);
    }

    @Override
    public final boolean onJsConfirm(android.webkit.WebView view, String url, String message, JsResult result) {
        WebView webView = this.a;
        webView.a(view);
        b_2 jsResult = new b_2(result, 4);

        return this.b.onJsConfirm(this.a, url, message, jsResult);
    }

    @Override
    public final boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        a.a(view);
        // A JsPromptResult gets mode 3, not the 4 used for plain JsResult, and is attached through
        // field b.
        b_2 promptResult = new b_2(3);
        promptResult.b = result;
        return this.b.onJsPrompt(this.a, url, message, defaultValue, promptResult);
    }

    @Override
    public final boolean onJsTimeout() {
        return this.b.onJsTimeout();
    }

    @Override
    public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        this.b.onShowCustomView(view, new b_2(callback, 1));
    }

    @Override
    public final void onHideCustomView() {
        this.b.onHideCustomView();
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        // Request and cancel use l_2 modes 0 and 1, and l_2 handles both modes the same way.
        l_2 adapter = new l_2(request, 0);
        this.b.onPermissionRequest(adapter);
    }

    @Override
    public final void onPermissionRequestCanceled(PermissionRequest request) {
        l_2 adapter = new l_2(request, 1);
        this.b.onPermissionRequestCanceled(adapter);
    }

    @Override
    public final void onProgressChanged(android.webkit.WebView view, int newProgress) {
        WebView webView = this.a;
        webView.a(view);
        this.b.onProgressChanged(this.a, newProgress);
    }

    @Override
    public final void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
        WebView webView = this.a;
        webView.a(view);
        this.b.onReceivedIcon(this.a, icon);
    }

    @Override
    public final void onReceivedTitle(android.webkit.WebView view, String title) {
        WebView webView = this.a;
        webView.a(view);
        this.b.onReceivedTitle(this.a, title);
    }

    @Override
    public final void onReceivedTouchIconUrl(android.webkit.WebView view, String url, boolean precomposed) {
        WebView webView = this.a;
        webView.a(view);
        this.b.onReceivedTouchIconUrl(this.a, url, precomposed);
    }

    @Override
    public final void onRequestFocus(android.webkit.WebView view) {
        WebView webView = this.a;
        webView.a(view);
        this.b.onRequestFocus(this.a);
    }

    @Override
    public final boolean onShowFileChooser(android.webkit.WebView view, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // Mode 1 makes j_2 cast delivered values to Uri[]. The listener receives a k_2 carrying the
        // platform FileChooserParams.
        j_2 adapter = new j_2(filePathCallback, 1);
        k_2 params = new k_2();
        params.a = fileChooserParams;
        WebView webView = this.a;
        webView.a(view);
        return this.b.onShowFileChooser(this.a, adapter, params);
    }

    /**
     * The level name must be one of TIP, LOG, WARNING, ERROR or DEBUG. For example, ERROR passes
     * and the listener's boolean is returned, while any other name throws IllegalArgumentException
     * naming the unmatched constant. The listener is reached only after this check succeeds.
     */
    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        ConsoleMessageTranslator translated = new ConsoleMessageTranslator(consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
        String levelName = consoleMessage.messageLevel().name();
        if (levelName == null) {
            throw new NullPointerException("Name is null");
        } else if (!levelName.equals("TIP") && !levelName.equals("LOG") && !levelName.equals("WARNING") && !levelName.equals("ERROR") &&
                !levelName.equals("DEBUG")) {
            throw new IllegalArgumentException("No enum constant com.tencent.smtt.export.external.interfaces.ConsoleMessage.MessageLevel." + levelName);
        } else {
            return this.b.onConsoleMessage(translated);
        }
    }
}
