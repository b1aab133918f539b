// Stand-in for the Flutter embedding: the Flutter engine and its Dart side are a host that no
// package registry serves. This file stands in for io.flutter.plugins.urllauncher.WebViewActivity,
// url_launcher's in-app browser page, which the app starts with an explicit Intent.
package io.flutter.plugins.urllauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the "url" extra in a WebView, with the "enableJavaScript" and "enableDomStorage" extras
 * as settings and the "com.android.browser.headers" Bundle as request headers.
 */
public class WebViewActivity extends Activity {
    @Nullable
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(intent.getBooleanExtra("enableJavaScript", false));
        webView.getSettings().setDomStorageEnabled(intent.getBooleanExtra("enableDomStorage", false));
        webView.setWebViewClient(new WebViewClient()); // links open in this WebView, not a browser
        Map<String, String> headers = new HashMap<>();
        Bundle headerBundle = intent.getBundleExtra("com.android.browser.headers");
        if (headerBundle != null) {
            for (String key : headerBundle.keySet()) {
                headers.put(key, headerBundle.getString(key));
            }
        }
        webView.loadUrl(intent.getStringExtra("url"), headers);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
