package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.httpdns.base.jni.javaapi.JavaApi;
import com.tencent.gcloud.httpdns.core.HttpDnsManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlBuilder;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;
import com.tencent.gcloud.httpdns.log.GCloudLogNode;
import com.tencent.gcloud.httpdns.networkchange.ContextHelper;
import com.tencent.gcloud.httpdns.platform.IMessageChannelConfig;
import com.tencent.gcloud.httpdns.platform.Message;
import com.tencent.gcloud.httpdns.platform.Platform;
import com.tencent.gcloud.httpdns.plugin.HttpUrlConfigsCreator;
import com.tencent.gcloud.httpdns.report.GCloudCoreReporter;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/** HttpDNS calls through HttpDnsResolver (as MsdkBridge calls it) and a loopback HttpDNS server. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsJobsTest {
    private HttpServer server;
    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger status = new AtomicInteger(200);
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/d", ex -> {
            queries.add(ex.getRequestURI().getQuery());
            byte[] body = "1.2.3.4;5.6.7.8,60|9.9.9.9".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status.get(), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        DnsResolveTask.sServerAddress = "127.0.0.1:" + server.getAddress().getPort();
        ctx = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        DnsCacheManager.clearCache();
        for (String name : new String[]{"sReceiver", "sAppContext"}) { // a fresh Application per test
            java.lang.reflect.Field f = HttpDnsManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        HttpDnsResolver.getInstance().init(ctx, "YOUR_HTTPDNS_APP_KEY", true, 2000);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private String lookup(String host) {
        return HttpDnsResolver.getInstance().getHostByNameRecursive("", host, "", -1, HttpUrlBuilder.getDefaultConfigs());
    }

    @Test
    public void d1_initAndLookup() {
        assertEquals("1.2.3.4;0", lookup("game.example.com"));
        assertTrue(queries.get(0).startsWith("dn=game.example.com&clientip=1&ttl=1&id=1&tsts="));
        assertEquals("1.2.3.4;0", HttpDnsResolver.getInstance().getAddrByName("game.example.com"));
        assertEquals("10.0.0.1;0", lookup(" 10.0.0.1 "));
        assertEquals("0;::1", lookup("::1"));
        assertEquals("0;0", lookup("  "));
        status.set(500);
        assertEquals("0;0", lookup("down.example.com"));
        assertEquals(4, queries.size()); // the cached name asked once, the failing one three tries
    }

    @Test
    public void d2_openIdGoesIntoReports() {
        assertTrue(HttpDnsResolver.getInstance().WGSetDnsOpenId("open-1"));
        HttpDnsResolver.getInstance().WGSetDnsOpenId("");
        assertEquals("open-1", new CommonParams(ctx).getReportParams().get("userID"));
    }

    @Test
    public void d3_networkChangeFlushesCache() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        AtomicInteger changes = new AtomicInteger();
        HttpDnsManager.addConnectivityChangeCallback(changes::incrementAndGet);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        lookup("flush.example.com");
        lookup("flush.example.com");
        assertEquals(1, queries.size());
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // same type: kept
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, changes.get());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, changes.get());
        lookup("flush.example.com");
        assertEquals(2, queries.size());
    }

    @Test
    public void d4_lookupIsReportedUnlessCached() {
        lookup("report.example.com");
        assertTrue(logged("Report::: HDNSGetHostByName by b: true"));
        assertTrue(logged("Report::: HDNSGetHostByName by c: true"));
        assertTrue(logged("Report::: monitor by b: true"));
        ShadowLog.clear();
        assertEquals("1.2.3.4;0", lookup("report.example.com"));
        assertTrue(logged("not report for is cache"));
        assertFalse(logged("Report::: HDNSGetHostByName"));
        assertFalse(GCloudCoreReporter.reportEvent(1, "", new java.util.HashMap<>()));
        assertFalse(GCloudCoreReporter.reportEvent(1, "e", java.util.Collections.singletonMap("errorCode", "n/a")));
    }

    @Test
    public void d5_nativeSocketBinding() throws Exception {
        // ART keeps a FileDescriptor's int in "descriptor", the JVM under Robolectric in "fd": the test hands
        // NetworkBinder's reflection what ART would give it (initReflection keeps all three once set).
        seed("netIdField", android.net.Network.class.getDeclaredField("netId"));
        seed("descriptorField", java.io.FileDescriptor.class.getDeclaredField("fd"));
        seed("dummyNetwork", com.appsflyer.internal.p_2.j());
        assertEquals(-1, JavaApi.bindSocketWithNetType(7, 1, true)); // no CHANGE_NETWORK_STATE
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.CHANGE_NETWORK_STATE);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.Network net = ShadowNetwork.newInstance(101);
        Thread network = new Thread(() -> { // the system answers the network request
            for (int i = 0; i < 200 && shadowOf(cm).getNetworkCallbacks().isEmpty(); i++) {
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
            for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
                cb.onAvailable(net);
            }
        });
        network.start();
        assertEquals(0, JavaApi.bindSocketWithNetType(7, 0, true));
        network.join();
        assertTrue(ResolverCache.isResolverReady(0));
        assertEquals(1, shadowOf(net).boundSocketCount());
        assertEquals(0, JavaApi.bindSocketWithNetType(7, 0, false));
        assertEquals(-1, JavaApi.bindSocketWithNetType(0, 0, true)); // bad fd
        assertEquals(-1, JavaApi.bindSocketWithNetType(7, 5, true)); // no such network type
    }

    private static void seed(String name, Object value) throws Exception {
        java.lang.reflect.Field f = NetworkBinder.class.getDeclaredField(name);
        f.setAccessible(true);
        if (value instanceof java.lang.reflect.Field) {
            ((java.lang.reflect.Field) value).setAccessible(true);
        }
        f.set(null, value);
    }

    @Test
    public void d6_logSinks() {
        assertEquals(1, HttpDnsResolver.getInstance().getLogNodeListSize()); // AndroidLogNode from init
        HttpDnsResolver.getInstance().addLogNode(new GCloudLogNode());
        lookup("log.example.com");
        boolean gcloud = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            gcloud |= "GCloud".equals(item.tag) && item.msg.startsWith("[HttpDns]");
        }
        assertTrue(gcloud);
    }

    public static final List<String> engineMessages = new ArrayList<>();

    public static void onDnsMessage(String content) {
        engineMessages.add(content);
    }

    @Test
    public void d7_recursiveConfigEngineChannelAndContext() {
        String list = "[\"{\\\"id\\\":\\\"7\\\",\\\"host\\\":\\\"dns.example\\\",\\\"key\\\":\\\"\\\"}\"]";
        HttpUrlConfigs configs = HttpUrlConfigsCreator.createRecursiveConfigs(
                "1-h42-" + Base64.encodeToString(list.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        assertEquals(HttpUrlConfigs.FROM_USER, configs.mFrom);
        assertEquals("h42", configs.mHash);
        assertEquals("7", configs.mConfigs.get(0).id);
        assertEquals("1.2.3.4;0", HttpDnsResolver.getInstance().getHostByNameRecursive("", "rec.example.com", "", -1, configs));
        assertTrue(queries.get(0).contains("id=7"));
        assertNull(HttpUrlConfigsCreator.createRecursiveConfigs("bad"));

        Platform.install(new IMessageChannelConfig() {
            public Class<?> getJniClass() { return HttpDnsJobsTest.class; }
            public String getUnityGameObjectName() { return "GameObject"; }
        });
        Platform.get().sendMessage(new Message("onDnsMessage", "ready", false));
        Platform.get().sendMessage(new Message("noSuchMethod", "lost", false));
        assertEquals(Collections.singletonList("ready"), engineMessages);

        assertNotNull(ContextHelper.getApplicationContext());
    }
}
