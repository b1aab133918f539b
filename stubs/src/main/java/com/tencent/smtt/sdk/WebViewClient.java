/* Stand-in for the X5 SDK's WebViewClient: page events with the X5 WebView (WebView adapts the system client's calls). */
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.util.Log;

import webapi.ClientCertRequestBase;
import webapi.ResourceRequest;
import webapi.WebResourceErrorBase;

public class WebViewClient {
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** The error arrives as n_2 around the system's; by default it is only logged. */
    public void onReceivedError(WebView view, ResourceRequest request, WebResourceErrorBase error) {
        android.webkit.WebResourceError e = ((n_2) error).a;
        Log.w("X5WebViewClient", "page error " + e.getErrorCode() + " " + e.getDescription() + " at " + request.getUrl());
    }

    /** The request arrives as o_2 around the system's; by default no certificate is given, as the system client does. */
    public void onReceivedClientCertRequest(WebView view, ClientCertRequestBase request) {
        ((o_2) request).a.cancel();
    }
}
