/*
 * WebViewClient wrapper that forwards URL-loading and interception decisions, and the page and
 * error callbacks, to an optional delegate. It falls back to the default behavior when there is no delegate or the delegate
 * returns nothing. In the request-object variant of shouldInterceptRequest it also reads the
 * Referer header. When that header's host equals one fixed host, it stores the full Referer in the
 * shared UrlBuilder. The latest matching Referer overwrites the earlier one, and nothing here
 * clears it.
 */
package app.jsbridge;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import centauri.CentauriHelper;

import intercept.UrlBuilder;

/**
 * 委托给另一个 WebViewClient，并缓存来自 wx.tenpay.com 的请求 Referer
 */
public final class RefererWebViewClient extends WebViewClient {
    public final UrlBuilder refererCache; // 用于缓存 Referer 的 UrlBuilder
    /**
     * May stay null: the single-argument constructor leaves it unset, and every override checks it
     * before use.
     */
    public WebViewClient delegate; // 委托给另一个 WebViewClient 处理请求

    /**
     * 带委托 WebViewClient 的构造函数
     *
     * @param cache 用于缓存Referer URL的UrlBuilder实例
     * @param client 处理web请求的具体WebViewClient实例
     */
    public RefererWebViewClient(UrlBuilder cache, WebViewClient client) {
        this.refererCache = cache; // 初始化Referer缓存
        this.delegate = client; // 设置委托的WebViewClient
    }

    /**
     * 不带委托 WebViewClient 的构造函数
     *
     * @param cache 用于缓存Referer URL的UrlBuilder实例
     */
    public RefererWebViewClient(UrlBuilder cache) {
        this.refererCache = cache; // 初始化Referer缓存
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (this.delegate != null) {
            return this.delegate.shouldOverrideUrlLoading(webView, url);
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        if (this.delegate != null) {
            return this.delegate.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebResourceResponse response = null;

        // A non-null response from the delegate ends handling; null lets the default
        // implementation decide, which returns no response so the request loads normally.
        if (this.delegate != null) {
            response = this.delegate.shouldInterceptRequest(webView, url);
            if (response != null) {
                return response;
            }
        }

        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // 如果存在委托处理器，则先尝试使用委托处理器处理请求
        if (this.delegate != null) {
            WebResourceResponse response = this.delegate.shouldInterceptRequest(webView, webResourceRequest);
            if (response != null) {
                // When the delegate supplies a response, the Referer is never inspected, so such
                // requests are not cached.
                return response;
            }
        }

        if (webResourceRequest != null && webResourceRequest.getRequestHeaders() != null) {
            String referer = webResourceRequest.getRequestHeaders().get("Referer");
            if (!TextUtils.isEmpty(referer)) {
                Uri refererUri = Uri.parse(referer);
                // Only an exact host match is cached, so a Referer from a subdomain is ignored; a
                // Referer with no host gives null and is ignored too.
                String refererHost = refererUri.getHost();
                // 检查Referer主机是否为wx.tenpay.com
                if ("wx.tenpay.com".equals(refererHost)) {
                    refererCache.cachedReferer = referer;
                    CentauriHelper.logVerbose("MUrlIntercept", "Cache wx.tenpay.com Referer: " + referer);
                }
            }
        }

        // Caching never changes the outcome: the request always continues to the default handling.
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (this.delegate != null) this.delegate.onPageStarted(webView, url, favicon);
    }

    @Override
    public final void onPageCommitVisible(WebView webView, String url) {
        if (this.delegate != null) this.delegate.onPageCommitVisible(webView, url);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        if (this.delegate != null) this.delegate.onPageFinished(webView, url);
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (this.delegate != null) this.delegate.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        if (this.delegate != null) this.delegate.onReceivedSslError(webView, handler, error);
        else super.onReceivedSslError(webView, handler, error);
    }
}
