/*
 * Two roles. As a callback adapter it carries a platform callback in b (JsResult, JsPromptResult,
 * geolocation callback, quota updater, custom-view callback), a naming which: 1 custom view, 2 geolocation,
 * 3 prompt, 4 JsResult, 5 quota. As the X5 cookie manager (d()), e(view) lets the view's pages
 * set third-party cookies.
 */
package com.tencent.smtt.sdk;

import android.webkit.CookieManager;

public final class b_2 {
    private static final b_2 cookieManager = new b_2(0);
    public final int a;
    public Object b;

    public b_2(int mode) {
        this.a = mode;
    }

    public b_2(Object result, int mode) {
        this.a = mode;
        this.b = result;
    }

    public static b_2 d() {
        return cookieManager;
    }

    public void e(WebView webView) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView.getView(), true);
    }
}
