package com.tencent.smtt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.webkit.ClientCertRequest;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.syrotro.gcloud.msdk.pelronix.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The X5 page's error, client-certificate and permission requests reach its client through n_2, o_2 and m_2. */
@RunWith(RobolectricTestRunner.class)
public class X5ClientCallbacksTest {
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void pageErrorAndCertRequestReachTheX5Client() {
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("webview_url", "https://game.invalid/h5")
                .putExtra("webview_config", "{\"WEBVIEW_SHARE_CHANNEL\":\"NONE\"}")).setup().get();
        android.webkit.WebView sys = find(a.getWindow().getDecorView()).getView();
        android.webkit.WebViewClient client = shadowOf(sys).getWebViewClient();
        ShadowLog.clear();
        client.onReceivedError(sys, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://game.invalid/h5"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals("page error -2 net::ERR_NAME_NOT_RESOLVED at https://game.invalid/h5",
                ShadowLog.getLogsForTag("X5WebViewClient").get(0).msg);

        boolean[] cancelled = {false};
        client.onReceivedClientCertRequest(sys, new ClientCertRequest() {
            public String[] getKeyTypes() { return new String[0]; }
            public Principal[] getPrincipals() { return new Principal[0]; }
            public String getHost() { return "game.invalid"; }
            public int getPort() { return 443; }
            public void proceed(PrivateKey key, X509Certificate[] chain) { }
            public void ignore() { }
            public void cancel() { cancelled[0] = true; }
        });
        assertTrue("no certificate is given", cancelled[0]);

        List<String> answers = new ArrayList<>();
        PermissionRequest camera = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://game.invalid"); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add("grant " + resources[0]); }
            public void deny() { answers.add("deny"); }
        };
        android.webkit.WebChromeClient chrome = shadowOf(sys).getWebChromeClient();
        chrome.onPermissionRequest(camera);
        assertTrue("nothing is granted before the user answers", answers.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        chrome.onPermissionRequest(camera);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("deny", "grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers);
    }
}
