package com.syrotro.gcloud.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;

import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewCallback;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.embedwebview.EmbedWebViewManager;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewActivity;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The H5 browser (WebViewActivity) and the embedded web view (EmbedWebViewManager). */
@RunWith(RobolectricTestRunner.class)
public class MsdkWebViewTest {
    private static final String CONFIG = "{\"WEBVIEW_SHARE_CHANNEL\":\"QQ,WeChat\",\"WEBVIEW_X5_CLOSE_ANDROID\":true,"
            + "\"WEBVIEW_X5_UPLOAD_ANDROID\":false,\"WEBVIEW_PORTRAIT_BAR_HIDEABLE\":false,\"WEBVIEW_LANDSCAPE_BAR_HIDEABLE\":false,"
            + "\"WEBVIEW_IS_FULLSCREEN\":false,\"CONFIG_KEY_BACK_DISABLE\":false,\"CONFIG_KEY_IS_DEBUG\":true,\"action_modal\":\"1\"}";

    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** Plays a JS prompt from the page; answers whether the page's prompt was taken, and what it was confirmed with. */
    private static boolean prompt(WebView view, String message, String[] confirmed) {
        android.webkit.WebView sys = view.getView();
        WebChromeClient client = shadowOf(sys).getWebChromeClient();
        JsPromptResult result = new JsPromptResult(r -> confirmed[0] = ((JsPromptResult) r).getStringResult());
        return client.onJsPrompt(sys, sys.getUrl(), message, "", result);
    }

    private static Intent nextIpc(Activity a) {
        Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(WebViewIPCActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void s2_browserLoadsThePageAndRoutesJsMethodsToTheGame() throws Exception {
        Intent start = new Intent().putExtra("webview_url", "https://game.invalid/h5").putExtra("webview_config", CONFIG)
                .putExtra("webview_key_observer_id", 5).putExtra("webview_key_seq_id", "s1");
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, start).setup();
        WebViewActivity a = c.get();
        WebView view = find(a.getWindow().getDecorView());
        assertEquals("https://game.invalid/h5", shadowOf(view.getView()).getLastLoadedUrl());

        String[] confirmed = new String[1];
        assertFalse(prompt(view, "plain page prompt", confirmed));
        assertTrue(prompt(view, "{\"MsdkMethod\":\"accountTicket\",\"ticket\":\"t9\"}", confirmed));
        Intent ipc = nextIpc(a);
        assertEquals(111, ipc.getIntExtra("ipc_webview_msg_type", 0));
        assertEquals(5, ipc.getIntExtra("webview_key_observer_id", 0));
        assertEquals("t9", new JSONObject(ipc.getStringExtra("ipc_webview_msg")).getString("ticket"));

        // Full-screen video: the page's custom view covers the window until the page hides it.
        WebChromeClient client = shadowOf(view.getView()).getWebChromeClient();
        View video = new View(a);
        boolean[] hidden = {false};
        client.onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(a.getWindow().getDecorView(), video.getParent());
        client.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(video.getParent());

        assertTrue(prompt(view, "{\"MsdkMethod\":\"closeWebView\"}", confirmed));
        for (long end = SystemClock.uptimeMillis() + 5000; !a.isFinishing() && SystemClock.uptimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // A modal real-name page closed without its result reports failure, and the close is reported.
        List<String> sent = new ArrayList<>();
        for (Intent i; (i = shadowOf(a.getApplication()).getNextStartedActivity()) != null; ) {
            sent.add(i.getIntExtra("ipc_webview_msg_type", 0) + ":" + i.getStringExtra("ipc_webview_msg"));
        }
        assertTrue(sent.toString(), sent.contains("106:{\"flag\":-3,\"desc\":\"h5 real name auth failed\"}"));
        assertTrue(sent.toString(), sent.contains("21:"));
    }

    @Test
    public void s2_openInBrowserWithNoBrowserLeavesThePageWorking() throws Exception {
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("webview_url", "https://game.invalid/h5").putExtra("webview_config", CONFIG)).setup();
        WebViewActivity a = c.get();
        WebView view = find(a.getWindow().getDecorView());
        shadowOf(a.getApplication()).checkActivities(true);
        String[] confirmed = new String[1];
        assertTrue(prompt(view, "{\"MsdkMethod\":\"openUrlInBrowser\",\"url\":\"\"}", confirmed));
        assertTrue(prompt(view, "{\"MsdkMethod\":\"closeWebView\"}", confirmed));
        for (long end = System.currentTimeMillis() + 5000; !a.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        shadowOf(a.getApplication()).checkActivities(false);
        c.pause().stop().destroy();
    }

    @Test
    public void s4_embeddedViewOpensOverTheGameAndReportsJsAndClose() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPlatform.setActivity(game);
        final List<JSONObject> got = new ArrayList<>();
        WebViewCallback old = WebViewUtils.callback;
        WebViewUtils.callback = new WebViewCallback() {
            public void handlerIPCMsg(int t, int o, String j, String s) {}

            public void embedwebviewCallback(int observerId, String retJson, String seqId) {
                try {
                    got.add(new JSONObject(retJson).put("observer", observerId));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        try {
            EmbedWebViewManager m = EmbedWebViewManager.getInstance();
            m.openUrl("q", new MSDKWebViewReqInfo("{\"url\":\"\"}"));
            ViewGroup content = game.findViewById(android.R.id.content);
            assertEquals(0, content.getChildCount());

            m.openUrl("q", new MSDKWebViewReqInfo("{\"url\":\"https://game.invalid/e\",\"extraJson\":\"{\\\"MSDK_KEY_OBSERVER_ID\\\":7}\"}"));
            assertTrue(content.getChildAt(0) instanceof ToolBarWebView);
            WebView view = find(content);
            assertEquals("https://game.invalid/e", shadowOf(view.getView()).getLastLoadedUrl());
            m.setPosition("q", "{\"x\":10,\"y\":20,\"width\":300,\"height\":200}");
            assertEquals(300, content.getChildAt(0).getLayoutParams().width);

            String[] confirmed = new String[1];
            assertFalse(prompt(view, "not msdk", confirmed));
            assertTrue(prompt(view, "{\"MsdkMethod\":\"toGame\",\"n\":1}", confirmed));
            assertEquals(101, got.get(0).getInt("msg_type"));
            assertEquals(413, got.get(0).getInt("method_id"));
            assertEquals(7, got.get(0).getInt("observer"));
            assertEquals(1, new JSONObject(got.get(0).getString("msg_json_data")).getInt("n"));

            assertTrue(prompt(view, "{\"MsdkMethod\":\"closeWebView\"}", confirmed));
            assertEquals(100, got.get(1).getInt("msg_type"));
            assertEquals(411, got.get(1).getInt("method_id"));
            assertEquals(0, content.getChildCount());
            m.callJS("q", "{}");
            assertEquals(2, got.size());
        } finally {
            WebViewUtils.callback = old;
            MSDKPlatform.setActivity(null);
        }
    }
}
