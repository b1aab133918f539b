package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;

import com.centauri.oversea.api.ICTICallBack;
import com.centauri.oversea.business.h5.CTIWebActivity;
import com.centauri.oversea.business.h5.WebService;
import com.centauri.oversea.business.h5.webview.MWebView;
import com.centauri.oversea.business.pay.CTIResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.payment.DartSide;
import app.webview.WebInterfaceProxy;
import crypto.ResponseDispatcher;
import stats.StatReporter;

/** The H5 pay page: CTIWebActivity with MWebView, as the payment SDK opens it. */
@RunWith(RobolectricTestRunner.class)
public class H5PayPageTest {
    final List<CTIResponse> responses = new ArrayList<>();
    CTIWebActivity activity;
    MWebView view;
    ShadowWebView shadowView;

    @Before
    public void setUp() {
        ResponseDispatcher.INSTANCE.callback = new ICTICallBack() {
            @Override public void CentauriPayCallBack(CTIResponse r) { responses.add(r); }
            @Override public void CentauriPayNeedLogin() {}
        };
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CTIWebActivity.class)
                .putExtra("url", "https://pay.example.test/h5?o=1").putExtra("requestId", 7)
                .putExtra("payChannel", "os_mp").putExtra("env", "release");
        activity = Robolectric.buildActivity(CTIWebActivity.class, start).setup().get();
        view = activity.webView;
        shadowView = shadowOf(view);
    }

    @After
    public void tearDown() {
        ResponseDispatcher.INSTANCE.callback = null;
    }

    boolean navigate(String url) {
        return shadowView.getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    static BridgeConfig rule(String key, String label, String value) {
        BridgeConfig c = new BridgeConfig();
        c.key = key;
        c.label = label;
        c.value = value;
        return c;
    }

    @Test
    public void navigationRulesAndPayResult() {
        assertEquals("https://pay.example.test/h5?o=1", shadowView.getLastLoadedUrl());
        assertTrue(navigate("weixin://dl/business/?t=abc"));
        Intent wx = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("weixin://dl/business/?t=abc"), wx.getData());

        activity.interceptClient.rules.add(rule("https://pay\\.example\\.test/ref.*", "referrer", "https://wx.tenpay.com/{env}/r"));
        activity.interceptClient.rules.add(rule("https://pay\\.example\\.test/go.*", "custom", "https://h5.example.test/{env}/pay"));
        assertTrue(navigate("https://pay.example.test/ref?a=1"));
        assertEquals("https://wx.tenpay.com/hk/r?a=1", shadowView.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(shadowView.getWebViewClient() instanceof RefererWebViewClient);
        shadowView.getWebViewClient().onPageFinished(view, "https://pay.example.test/p2");   // still reaches the page client
        assertEquals("https://pay.example.test/p2", view.currentPageUrl);
        assertTrue(navigate("https://pay.example.test/go?b=2"));
        assertEquals("https://h5.example.test/hk/pay?b=2", shadowView.getLastLoadedUrl());

        assertTrue(navigate("centauri://sdk.os_mp.result.cancel"));
        assertEquals(1, responses.get(0).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wxTenpayRefererIsCachedAndReused() {
        activity.interceptClient.rules.clear();
        navigate("https://pay.example.test/step1");          // installs the Referer-caching client
        WebResourceRequest req = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://wx.tenpay.com/cgi-bin/pay"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() {
                return Collections.singletonMap("Referer", "https://wx.tenpay.com/cgi-bin/mmpayweb?p=1");
            }
        };
        shadowView.getWebViewClient().shouldInterceptRequest(view, req);
        assertEquals("https://wx.tenpay.com/cgi-bin/mmpayweb?p=1", activity.interceptClient.cachedReferer);
        assertTrue(navigate("https://pay.example.test/step2"));
        assertEquals("https://wx.tenpay.com/cgi-bin/mmpayweb?p=1", shadowView.getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void jsBridgeRepliesAndCloses() {
        view.jsBridge.postMessage("{\"action\":\"openURLInAndroidBrower\",\"content\":\"ftp://x\"}");
        DartSide.idle(0);
        assertTrue(shadowView.getLastEvaluatedJavascript().contains("callback('fail')"));
        view.jsBridge.postMessage("{\"action\":\"jsCallNative\",\"content\":\"{\\\"action\\\":\\\"close\\\"}\"}");
        DartSide.idle(0);
        assertTrue(shadowView.getLastEvaluatedJavascript().contains("callback('success')"));
        assertFalse(activity.isFinishing());
        DartSide.idle(250);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alertProtocolRulesProgressAndRetry() throws Exception {
        String rules = URLEncoder.encode("[{\"rule\":\"https://a\\\\.test/.*\",\"url\":\"https://a.test/home\",\"type\":\"scheme\"}]", "utf-8");
        JsResult result = new JsResult(r -> { });
        assertTrue(shadowView.getWebChromeClient().onJsAlert(view, "u", "oversea://jsbridge?action=response&intercept=" + rules, result));
        assertTrue(shadowOf(result).wasCancelled());   // never shown
        assertEquals("https://a.test/home", activity.interceptManager.getDefaultUrl());
        assertEquals(1, activity.interceptClient.interceptRules.size());

        view.reportEnabled = true;
        StatReporter.reporter.records.clear();
        int sent = StatReporter.reporter.counter;
        shadowView.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertFalse(view.firstLoad);
        // the page's end stat is queued, then the queue is sent off the main thread
        for (int i = 0; i < 100 && StatReporter.reporter.counter == sent; i++) Thread.sleep(50);
        assertEquals(sent + 1, StatReporter.reporter.counter);

        shadowView.getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://pay.example.test/h5");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", activity.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
        activity.url = "not a url";
        activity.errorView.performClick();          // retry falls back to the page's default url
        assertEquals("https://a.test/home", shadowView.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
    }

    @Test
    public void webProcessBinderDeliversEventText() throws Exception {
        WebService service = Robolectric.buildService(WebService.class).create().get();
        new WebInterfaceProxy(service.onBind(new Intent())).notifyEvent(4, 0, "{\"order\":\"o9\"}");
        DartSide.idle(0);
        assertEquals(0, responses.get(0).getResultCode());
        assertEquals("{\"order\":\"o9\"}", responses.get(0).getExtra());
        assertNotNull(service);
    }
}
