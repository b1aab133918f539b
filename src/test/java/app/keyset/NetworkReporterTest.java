package app.keyset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.centauri.oversea.api.CTIPayAPI;
import com.centauri.oversea.api.request.CTIGameRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.centauri.oversea.comm.GlobalData;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import app.network.handler.NetResponse;
import app.network.handler.ReportCallback;
import stats.StatReporter;

import app.helpers.MultiRoleHelper;
import app.network.handler.NetworkSender;

/** The Centauri key cache and its "CentauriUnipay" prefs, as NetworkReporter.needChangeKey uses them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReporterTest {
    static final String PREFIX = "5.02.011_acc_app_";
    Context context;
    NetworkSender sender;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CTIGameRequest request = new CTIGameRequest();
        request.openId = "acc";
        CTIPayAPI.singleton().init(activity, request, (code, msg) -> { });
        context = activity.getApplicationContext();
        sender = new NetworkSender(context);
        prefs = context.getSharedPreferences("CentauriUnipay", Context.MODE_MULTI_PROCESS);
    }

    static String aes(String plain, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Test
    public void cachedKeysNeedNoChange() {
        sender.helper.storePrimaryValue("app", "acc", "data");
        sender.helper.storeSecondaryValue("app", "acc", "secret");
        sender.helper.storeTertiaryValue("app", "acc", "");
        assertEquals("empty values are not stored", "", sender.helper.lookupKeyValue("app", "acc"));
        sender.helper.storeTertiaryValue("app", "acc", "123");
        assertFalse(sender.reporter.needChangeKey("acc", "app"));
    }

    @Test
    public void storedKeysReloadIntoTheCache() throws Exception {
        String appKeyData = "0123456789abcdef";
        prefs.edit().putString(PREFIX + "SecretEncodeKey", aes(appKeyData, MultiRoleHelper.generateRandomKey()))
                .putString(PREFIX + "CryptEncodeKey", aes("secret", appKeyData))
                .putString(PREFIX + "CryptEncodeKeyTime", "1700000000").commit();

        assertFalse(sender.reporter.needChangeKey("acc", "app"));
        assertEquals(appKeyData, sender.helper.lookupValueB("app", "acc"));
        assertEquals("secret", sender.helper.lookupSecondaryValue("app", "acc"));
        assertEquals("1700000000", sender.helper.lookupKeyValue("app", "acc"));
    }

    @Test
    public void undecryptableKeysAreClearedAndNeedChange() throws Exception {
        prefs.edit().putString(PREFIX + "SecretEncodeKey", aes("0123456789abcdef", "another-key-0123"))
                .putString(PREFIX + "CryptEncodeKeyTime", "1700000000").commit();
        sender.helper.storePrimaryValue("app", "acc", "stale");

        assertTrue(sender.reporter.needChangeKey("acc", "app"));
        assertFalse(prefs.contains(PREFIX + "SecretEncodeKey"));
        assertFalse(prefs.contains(PREFIX + "CryptEncodeKeyTime"));
        assertEquals("", sender.helper.lookupValueB("app", "acc"));
        assertFalse("no account: nothing to check", sender.reporter.needChangeKey("", "app"));
    }

    /** Reports and provide requests go over https to the Centauri domain setting: here a loopback server. */
    @Test
    public void reportsAndProvideReachTheLoopbackServer() throws Exception {
        File ks = File.createTempFile("loopback", ".p12");
        ks.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(),
                "-storetype", "PKCS12", "-storepass", "secret", "-keyalg", "EC", "-dname", "CN=localhost",
                "-ext", "san=dns:localhost", "-validity", "2").inheritIO().start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        List<String> seen = new CopyOnWriteArrayList<>();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ex -> {
            seen.add(ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = (ex.getRequestURI().getPath().endsWith("/provide") ? "{\"ret\":1004}" : "{\"ret\":0}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        LinkedBlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        ReportCallback cb = new ReportCallback() {
            public void onSuccess(NetResponse r) { outcomes.add("ok " + r.body); }
            public void onFailure(NetResponse r) { outcomes.add("fail " + r.returnCode); }
            public void onStop(NetResponse r) { outcomes.add("stop"); }
        };
        try {
            GlobalData.singleton().reportDomain = "localhost:" + server.getAddress().getPort();
            GlobalData.singleton().offerID = "1450000001";
            StatReporter.reporter.records.clear();
            for (int i = 0; i < 13; i++) StatReporter.reporter.report("sdk.test.item", "n=" + i);
            sender.reporter.sendReports(cb);
            assertEquals("ok {\"ret\":0}", outcomes.poll(10, TimeUnit.SECONDS));
            assertEquals("13 records in two batches", "ok {\"ret\":0}", outcomes.poll(10, TimeUnit.SECONDS));
            assertTrue(seen.get(0).startsWith("/cgi-bin/log_data.fcg?offer_id=1450000001 t=g&c="));

            sender.reporter.sendProvide(false, "st", "tok", "o9", "1", "os_gwallet", "r1", "acc", "", null, null, cb);
            assertEquals("a non-zero ret is a failed delivery", "fail 1004", outcomes.poll(10, TimeUnit.SECONDS));
            assertTrue(seen.get(2).contains("/v1/r/1450000001/provide method=provide&openid=acc&order_id=o9"));
        } finally {
            server.stop(0);
            GlobalData.singleton().reportDomain = "localhost";
            HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        }
    }
}
