package com.syrotro.gcloud.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;
import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigManager;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigSet;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupUriConstants;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Popup config fetched from a loopback popup service with a signed request. */
@RunWith(RobolectricTestRunner.class)
public class MsdkPopupConfigTest {
    private HttpServer server;
    private volatile String query;
    private volatile int status = 200;
    private final CountDownLatch served = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/popup/get_info", ex -> {
            query = ex.getRequestURI().getRawQuery();
            byte[] body = ("{\"code\":0,\"server_time\":1700000000,\"popups\":"
                    + "\"[{\\\"scene\\\":\\\"login\\\",\\\"scene_type\\\":1,\\\"sig\\\":\\\"s1\\\",\\\"uri\\\":\\\"asset://p.html\\\",\\\"content_type\\\":1,\\\"frequency\\\":1,\\\"publish_time\\\":5}]\"}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
            if (status == 200) served.countDown();
        });
        server.start();
        MSDKPopupUriConstants.HOST = "http://127.0.0.1:" + server.getAddress().getPort();
        MSDKPopupLoginState.getInstance().gameID = "1105";
        MSDKPopupLoginState.getInstance().sdkKey = "key";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void s21_updateFetchesSignedConfigSet() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        MSDKPopupConfigManager m = new MSDKPopupConfigManager(ctx);
        m.loadPopupConfig();
        assertNull(m.getPopupConfigSet());
        m.startUpdateConfigSet();
        assertTrue(served.await(10, TimeUnit.SECONDS));
        MSDKPopupConfigSet set = null;
        for (int i = 0; i < 100 && set == null; i++) {
            Thread.sleep(50);
            set = m.getPopupConfigSet();
        }
        assertNotNull(set);
        MSDKPopupConfig login = set.getPopupByScene("login");
        assertEquals(MSDKPopupConfig.Frequency.ONCE, login.frequency);
        assertTrue(login.isValid());
        Uri q = Uri.parse("http://x/?" + query);
        String route = "game_id=1105&install_id=" + q.getQueryParameter("install_id") + "&os=1&version=" + q.getQueryParameter("version");
        assertEquals(Md5.md5("/popup/get_info?" + route + "key"), q.getQueryParameter("sig"));
    }

    @Test
    public void s21_emptyKeyFileLeftByAnInterruptedStartIsReplaced() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File key = new File(ctx.getFilesDir(), ".MSDKPopupConfig/.MSDKPopupConfig");
        assertTrue(key.getParentFile().mkdirs() && key.createNewFile());
        String saved = MSDKCryptUtils.encrypt(ctx, "{\"popups\":[]}");
        assertTrue(saved != null && saved.startsWith("3"));
        assertEquals("{\"popups\":[]}", MSDKCryptUtils.decrypt(ctx, saved));
    }

    @Test
    public void s21_configWithoutSceneTypeIsDropped() {
        MSDKPopupConfigSet set = new MSDKPopupConfigSet("{\"popups\":[{\"scene\":\"a\"},{\"scene\":\"b\",\"scene_type\":2}]}");
        assertNull(set.getPopupByScene("a"));
        assertEquals(1, set.getPopupsBySceneType(MSDKPopupConfig.SceneType.LOGOUT).size());
    }
}
