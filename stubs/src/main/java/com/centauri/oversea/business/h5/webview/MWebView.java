// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.business.h5.webview): the H5 pay page's WebView, wired to the app's client, chrome client and JS bridge.
package com.centauri.oversea.business.h5.webview;

import android.content.Context;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import app.jsbridge.ActivityCallback;
import app.jsbridge.AppRequest;
import app.jsbridge.JsBridge;
import app.jsbridge.MWebViewClient;
import app.jsbridge.PageCallback;
import app.jsbridge.WebChromeHandler;

public class MWebView extends WebView {
    public boolean reportEnabled;
    public boolean interceptEnabled;
    public boolean firstLoad = true;
    public int isCache;
    public String payChannel;
    public String currentPageUrl;
    public String referer;
    public PageCallback pageCallback;
    public PageCallback resultCallback;
    public ActivityCallback callback;
    public AppRequest urlIntercept;
    public final JsBridge jsBridge;

    public MWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        jsBridge = new JsBridge(context, this);
        addJavascriptInterface(jsBridge, "AndroidBridge");
        setWebViewClient(new MWebViewClient(this));
        setWebChromeClient(new WebChromeHandler(this));
    }

    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }

    /** Lets the page keep its own and third-party cookies for url and writes them to storage. */
    public static void syncCookies(MWebView view, String url) {
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(view, true);
        cm.flush();
    }
}
