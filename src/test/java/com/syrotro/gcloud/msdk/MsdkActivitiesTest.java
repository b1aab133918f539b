package com.syrotro.gcloud.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity;
import com.syrotro.gcloud.msdk.pelronix.wechat.qrcode.WeChatQRCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** MSDK activities started by intent: deep link, IPC relay, WeChat QR window. */
@RunWith(RobolectricTestRunner.class)
public class MsdkActivitiesTest {
    @Test
    public void s1_schemeLinkStartsTheGameWithItsQuery() {
        Uri uri = Uri.parse("tencentmsdk1105:///open?room=42&from=qq");
        SchemeActivity a = Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        Intent game = shadowOf(a).getNextStartedActivity();
        assertEquals("com.valranex.modi.MainActivity", game.getComponent().getClassName());
        assertEquals("42", game.getStringExtra("room"));
        assertEquals("true", game.getStringExtra(SchemeActivity.FROM_MSDK_SCHEME_ACTIVITY));
        assertEquals(uri, SchemeActivity.SCHEME_URI);
        assertTrue(a.isFinishing());
    }

    @Test
    public void s1_otherSchemeOnlyFinishes() {
        SchemeActivity.resetUri();
        SchemeActivity a = Robolectric.buildActivity(SchemeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.invalid/?a=1"))).setup().get();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(SchemeActivity.SCHEME_URI);
        assertTrue(a.isFinishing());
    }

    @Test
    public void s3_ipcMessageReachesTheWebViewObserver() {
        final List<MSDKWebViewRet> got = new ArrayList<>();
        MSDKWebView.setWebViewObserver(got::add);
        WebViewUtils.isRunning = true;
        Intent i = new Intent().putExtra("ipc_webview_msg_type", 21).putExtra("ipc_webview_msg", "{\"k\":1}")
                .putExtra("webview_key_observer_id", 3);
        WebViewIPCActivity a = Robolectric.buildActivity(WebViewIPCActivity.class, i).setup().get();
        assertEquals(1, got.size());
        assertEquals(100, got.get(0).msgType); // the page closed (21) is the observer's close
        assertEquals("{\"k\":1}", got.get(0).msgJsonData);
        assertFalse(WebViewUtils.isRunning);
        assertTrue(a.isFinishing());
        MSDKWebView.setWebViewObserver(null);
    }

    @Test
    public void s7_qrWindowShowsScanStateAndClosesOnAuth() {
        Intent i = new Intent().putExtra("action", WeChatQRCodeActivity.ACTION_ON_QRCODE_SCANNED).putExtra("mSeqId", "q1");
        ActivityController<WeChatQRCodeActivity> c = Robolectric.buildActivity(WeChatQRCodeActivity.class, i).setup();
        WeChatQRCodeActivity a = c.get();
        int status = a.getResources().getIdentifier("qrcode_status_tv", "id", a.getPackageName());
        int prompt = a.getResources().getIdentifier("qrcode_status_tv_prompt", "id", a.getPackageName());
        assertEquals("Scanned", ((TextView) a.findViewById(status)).getText().toString());
        assertEquals("Confirm the login in WeChat", ((TextView) a.findViewById(prompt)).getText().toString());
        c.newIntent(new Intent().putExtra("action", WeChatQRCodeActivity.ACTION_ON_QRCODE_AUTH).putExtra("mSeqId", "q1"));
        assertTrue(a.isFinishing());
        c.destroy();
    }
}
