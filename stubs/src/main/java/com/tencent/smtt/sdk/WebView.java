/*
 * Stand-in for the X5/TBS WebView: a FrameLayout around a system android.webkit.WebView (no X5
 * core ships here). Chrome-client and download listeners are wrapped in the project's adapters
 * (m_2, l0_2, m0_2, k0_2) and X5 WebViewClient / ValueCallback are adapted to the system ones; the statics a..f are the members those adapters and the SDK code use.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private static Context sContext;
    /** Visibility waiting to be dispatched to the page by n0_2 (0: none). */
    public int a;
    private final android.webkit.WebView sys;
    private boolean destroyed;
    private boolean dispatching;
    private android.webkit.WebView.PictureListener pictureListener;

    public WebView(Context context) {
        this(context, null);
    }

    /** Inflated from a layout. */
    public WebView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        if (sContext == null) sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sys = new android.webkit.WebView(context);
        addView(sys, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        post(new n0_2(new r_2(this), 1));
    }

    /** The context the SDK was first used with. */
    public static Context f() {
        return sContext;
    }

    public static int getTbsSDKVersion(Context context) {
        return 44286;
    }

    /** 0: no X5 core installed. */
    public static int getTbsCoreVersion(Context context) {
        return 0;
    }

    static boolean a(WebView view) {
        return view.destroyed;
    }

    static void b(WebView view, boolean dispatching) {
        view.dispatching = dispatching;
    }

    /** Whether the X5 core renders this view (never here). */
    static boolean b(WebView view) {
        return false;
    }

    /** Dispatches the pending visibility to the system view. */
    static void c(WebView view) {
        view.sys.setVisibility(view.a == View.VISIBLE + 1 ? View.VISIBLE : View.INVISIBLE);
        view.a = 0;
        view.dispatching = false;
    }

    static Context d(WebView view) {
        return view.getContext();
    }

    static String e(WebView view) {
        return view.sys.getUrl();
    }

    /** The adapters hand over the system view a callback came from; here it is always sys. */
    public void a(android.webkit.WebView view) {
        if (view != sys) throw new IllegalArgumentException("callback from another view");
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        a = visibility + 1;
        post(new n0_2(this, 0));
    }

    /** The system view this wrapper renders with. */
    public android.webkit.WebView getView() {
        return sys;
    }

    public WebSettings getSettings() {
        WebSettings settings = new WebSettings();
        settings.a = sys.getSettings();
        return settings;
    }

    public void setWebChromeClient(h0_2 client) {
        sys.setWebChromeClient(client == null ? null : new m_2(this, client));
    }

    /** The system client's page events reach the X5 client with this wrapper as the view. */
    public void setWebViewClient(final WebViewClient client) {
        sys.setWebViewClient(client == null ? null : new android.webkit.WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                        android.webkit.WebResourceError error) {
                client.onReceivedError(WebView.this, new p_2(String.valueOf(request.getUrl()), request.isForMainFrame()), new n_2(error));
            }

            @Override
            public void onReceivedClientCertRequest(android.webkit.WebView view, android.webkit.ClientCertRequest request) {
                o_2 x5 = new o_2();
                x5.a = request;
                client.onReceivedClientCertRequest(WebView.this, x5);
            }
        });
    }

    public void setDownloadListener(d_2 listener) {
        sys.setDownloadListener(new l0_2(listener));
    }

    @SuppressWarnings("deprecation")
    public void setPictureListener(android.webkit.WebView.PictureListener listener) {
        pictureListener = listener;
        sys.setPictureListener(listener == null ? null : new m0_2(this));
    }

    android.webkit.WebView.PictureListener pictureListener() {
        return pictureListener;
    }

    public void setFindListener(android.webkit.WebView.FindListener listener) {
        sys.setFindListener(listener == null ? null : new k0_2(listener));
    }

    public void loadUrl(String url) { sys.loadUrl(url); }

    public String getUrl() { return sys.getUrl(); }

    public String getTitle() { return sys.getTitle(); }

    public boolean canGoBack() { return sys.canGoBack(); }

    public void goBack() { sys.goBack(); }

    public boolean canGoForward() { return sys.canGoForward(); }

    public void goForward() { sys.goForward(); }

    public void reload() { sys.reload(); }

    public void stopLoading() { sys.stopLoading(); }

    public void evaluateJavascript(String script, final ValueCallback<String> callback) {
        sys.evaluateJavascript(script, callback == null ? null : callback::onReceiveValue);
    }

    public void removeJavascriptInterface(String name) { sys.removeJavascriptInterface(name); }

    @SuppressWarnings("deprecation")
    public float getScale() { return sys.getScale(); }

    public int getContentHeight() { return sys.getContentHeight(); }

    public o0_2 getHitTestResult() {
        o0_2 result = new o0_2();
        result.a = sys.getHitTestResult();
        return result;
    }

    /** No X5 core: no extension. */
    public Object getX5WebViewExtension() { return null; }

    public void onPause() { sys.onPause(); }

    public void onResume() { sys.onResume(); }

    public void destroy() {
        destroyed = true;
        sys.destroy();
    }
}
