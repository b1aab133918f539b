package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import app.keyset.AppRequest;
import app.network.handler.NetResponse;
import app.network.handler.NetworkSender;
import app.network.handler.ReportCallback;
import crypto.CryptoUtil;
import stats.ReportRecord;
import stats.StatReporter;
import url.UrlBuilder;

/** Hooks: NetworkSender runs ResponseHandler 0-3 (param encryption, result report) around a send. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSenderHooksTest {
    static NetResponse send(NetworkSender sender, String host) throws Exception {
        AppRequest request = new AppRequest();
        request.url = new UrlBuilder("http", host);
        request.url.path = "/v1/mobile";
        request.addParam("openid", "u1");
        request.addParam("amt", "10");
        CompletableFuture<NetResponse> done = new CompletableFuture<>();
        sender.send(request, new ReportCallback() {
            @Override public void onSuccess(NetResponse r) { done.complete(r); }
            @Override public void onFailure(NetResponse r) { done.complete(r); }
            @Override public void onStop(NetResponse r) { done.complete(r); }
        });
        return done.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void paramsGoOutEncryptedUnderTheSecret() throws Exception {
        Map<String, String> form = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = ex.getRequestBody()) { is.transferTo(in); }
            for (String kv : in.toString("UTF-8").split("&")) {
                int eq = kv.indexOf('=');
                form.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
            byte[] body = "\"ret\":0".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            NetworkSender sender = new NetworkSender(RuntimeEnvironment.getApplication());
            sender.secret = "0123456789abcdef";
            NetResponse r = send(sender, "127.0.0.1:" + server.getAddress().getPort());
            assertEquals(0, r.returnCode);
            assertEquals("{\"ret\":0}", r.body); // ResponseHandler 1 wraps a bare body
        } finally {
            server.stop(0);
        }
        assertEquals("openid=u1&amt=10", CryptoUtil.decrypt(form.get("encrypt_msg"), "0123456789abcdef"));
        assertEquals("newkey", form.get("key_len"));
        assertEquals("16", form.get("msg_len"));
    }

    @Test
    public void refusedConnectionIsReportedWithItsCode() throws Exception {
        NetworkSender sender = new NetworkSender(RuntimeEnvironment.getApplication());
        sender.listener = new ReportCallback() {
            @Override public void onSuccess(NetResponse r) { }
            @Override public void onFailure(NetResponse r) { }
            @Override public void onStop(NetResponse r) { }
        };
        int port;
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        int before = StatReporter.reporter.records.size();
        NetResponse r = send(sender, "127.0.0.1:" + port);
        assertEquals(-1, r.returnCode);
        assertTrue(r.body.contains("ConnectException"));
        ReportRecord rec = StatReporter.reporter.records.get(before);
        assertEquals("sdk.comm.net.result", rec.name);
        assertTrue(rec.value, rec.value.contains("&ret=-46&status=20005&"));
    }
}
