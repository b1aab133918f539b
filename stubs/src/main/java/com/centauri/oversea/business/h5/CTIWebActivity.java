// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.business.h5): the activity that shows an H5 pay page.
package com.centauri.oversea.business.h5;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.centauri.oversea.business.h5.webview.MWebView;

import app.jsbridge.AppRequest;
import app.webview.RetryClickListener;
import app.webview.WebActivityCallback;
import intercept.InterceptRuleManager;
import intercept.UrlBuilder;

/** Extras: "url", "requestId", "payChannel", "env". */
public class CTIWebActivity extends Activity {
    /** Retry type of the error view's button: 0 reloads, other values load the url again. */
    public static int retryCode = 1;

    public InterceptRuleManager interceptManager = new InterceptRuleManager();
    public UrlBuilder interceptClient = new UrlBuilder();
    public AppRequest appRequest = new AppRequest() {
        @Override
        public void sendResult(int requestId, int code) {
            resultSent = true;
            super.sendResult(requestId, code);
        }
    };
    private boolean resultSent;
    public ProgressBar progressBar;
    public View loadingView;
    public View errorView;
    public TextView titleView;
    public MWebView webView;
    public int requestId;
    public String url;

    /** url when it is an http(s) URL, else "". */
    public static String getValidUrl(Context context, String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("https://") || url.startsWith("http://")) ? url : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        requestId = getIntent().getIntExtra("requestId", 0);
        interceptClient.env = getIntent().getStringExtra("env");
        titleView = new TextView(this);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        loadingView = new ProgressBar(this);
        errorView = new TextView(this);
        errorView.setVisibility(View.INVISIBLE);
        errorView.setOnClickListener(new RetryClickListener(this, retryCode));
        webView = new MWebView(this);
        WebActivityCallback callback = new WebActivityCallback(this);
        webView.pageCallback = callback;
        webView.resultCallback = callback;
        webView.callback = callback;
        webView.payChannel = getIntent().getStringExtra("payChannel");
        webView.urlIntercept = interceptClient;
        webView.interceptEnabled = true;
        FrameLayout page = new FrameLayout(this);
        page.addView(webView);
        page.addView(loadingView);
        page.addView(errorView);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleView);
        root.addView(progressBar);
        root.addView(page);
        setContentView(root);
        webView.loadUrl(getValidUrl(this, url).isEmpty() ? interceptManager.getDefaultUrl() : url);
    }

    /** A page closed (by the page, or with back) before it gave a result answers the pay as cancelled (1). */
    @Override
    public void finish() {
        if (!resultSent) appRequest.sendResult(requestId, 1);
        super.finish();
    }

    public void reload() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        webView.reload();
    }
}
