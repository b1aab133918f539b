/*
 * Platform picture listener that keeps the wrapping WebView. On each new-picture event, it first
 * passes the platform view to that wrapper's a(view).
 */
package com.tencent.smtt.sdk;

import android.graphics.Picture;

public final class m0_2 implements android.webkit.WebView.PictureListener {
    public final WebView a;

    public m0_2(WebView webView) {
        this.a = webView;
    }

    @Override
    public final void onNewPicture(android.webkit.WebView view, Picture picture) {
        WebView webView = this.a;
        webView.a(view);
        if (webView.pictureListener() != null) webView.pictureListener().onNewPicture(view, picture);
    }
}
