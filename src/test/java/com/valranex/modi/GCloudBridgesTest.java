package com.valranex.modi;

import static com.valranex.modi.HostDart.call;
import static com.valranex.modi.HostDart.listen;
import static com.valranex.modi.HostDart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import io.flutter.plugin.common.FlutterException;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Dolphin (hot update) and Puffer (on-demand download) channels against a loopback update server. */
@RunWith(RobolectricTestRunner.class)
public class GCloudBridgesTest {
    private static final String DOLPHIN = "com.ixtelor/gcloud_dolphin";
    private static final String PUFFER = "com.ixtelor/gcloud_puffer";
    private HttpServer server;
    private String base;
    private MainActivity a;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/dolphin/version", "{\"version\":\"1.0.0.2\",\"size\":4,\"url\":\"" + "http://127.0.0.1:"
                + server.getAddress().getPort() + "/dolphin/res.pak\"}");
        serve("/dolphin/res.pak", "PAK1");
        serve("/puffer/index", "{\"version\":\"2.1.0.0\",\"files\":[{\"id\":11,\"path\":\"maps/a.bin\",\"size\":3},"
                + "{\"id\":12,\"path\":\"maps/b.bin\",\"size\":2}]}");
        serve("/puffer/files/maps/a.bin", "abc");
        serve("/puffer/files/maps/b.bin", "de");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        DolphinNative.available = true;
        PufferNative.INSTANCE.setAvailable(true);
    }

    private void serve(String path, String body) {
        server.createContext(path, ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
    }

    private void setMetaData(boolean withKeys) {
        Bundle meta = new Bundle();
        meta.putString("GCloud.GCloud.GameId", "1234");
        if (withKeys) {
            meta.putString("com.valranex.modi.GCloudGameKey", "game-key");
            meta.putString("com.valranex.modi.DolphinAppIdentityKey", "identity");
        }
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).applicationInfo.metaData = meta;
    }

    private static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String error(String channel, String method, Object arguments) {
        try {
            call(a, channel, method, arguments);
        } catch (FlutterException e) {
            return e.code;
        }
        throw new AssertionError("no error");
    }

    private static Map<?, ?> event(List<Object> events, String type) {
        waitFor(() -> events.stream().anyMatch(e -> type.equals(((Map<?, ?>) e).get("type"))));
        Object first = events.stream().filter(e -> type.equals(((Map<?, ?>) e).get("type"))).findFirst().get();
        return (Map<?, ?>) ((Map<?, ?>) first).get("payload");
    }

    private Map<String, Object> dolphinConfig() {
        return args("gameId", 1, "channelId", 2, "updateUrl", base + "/dolphin/update", "versionUrl", base + "/dolphin/version",
                "appVersion", "1.0.0.0", "resourceVersion", "1.0.0.1");
    }

    @Test
    public void h14_dolphinUpdateFlowAndErrors() {
        assertEquals(true, call(a, DOLPHIN, "isAvailable", null));
        assertEquals("DOLPHIN_INVALID_CONFIG", error(DOLPHIN, "initialize", null));
        assertEquals("DOLPHIN_INVALID_CONFIG", error(DOLPHIN, "initialize", args("gameId", 1, "updateUrl", "u")));
        assertEquals("DOLPHIN_NOT_INITIALIZED", error(DOLPHIN, "checkResourceUpdate", null));
        assertEquals("DOLPHIN_INIT_FAILED", error(DOLPHIN, "initialize",
                args("gameId", 1, "channelId", 2, "updateUrl", "u", "appVersion", "one", "resourceVersion", "1")));
        List<Object> events = listen(a, DOLPHIN + "/events");

        setMetaData(false);
        assertNull(call(a, DOLPHIN, "initialize", dolphinConfig()));
        assertNull(call(a, DOLPHIN, "checkResourceUpdate", null));
        assertEquals(DolphinNative.ERROR_AUTH, event(events, "error").get("errorCode"));

        setMetaData(true);
        events.clear();
        assertNull(call(a, DOLPHIN, "initialize", dolphinConfig()));
        assertNull(call(a, DOLPHIN, "checkResourceUpdate", null));
        Map<?, ?> version = event(events, "versionInfo");
        assertEquals(true, version.get("needUpdate"));
        assertEquals("1.0.0.2", version.get("newVersion"));
        assertNull(call(a, DOLPHIN, "continueUpdate", args("shouldContinue", true)));
        event(events, "success");
        assertEquals(1.0, (Double) event(events, "progress").get("progress"), 0.0);
        String root = (String) call(a, DOLPHIN, "getDownloadRoot", null);
        assertTrue(root.endsWith("files/gcloud_dolphin/source"));
        assertTrue(new File(root, "res.pak").isFile());

        DolphinNative.available = false;
        assertEquals("DOLPHIN_SDK_MISSING", error(DOLPHIN, "initialize", dolphinConfig()));
    }

    @Test
    public void h15_pufferInitDownloadsQueriesAndErrors() {
        assertEquals("PUFFER_INVALID_CONFIG", error(PUFFER, "initialize", args("productId", 0, "serverUrl", base)));
        assertEquals("PUFFER_NOT_INITIALIZED", error(PUFFER, "getCurrentSpeed", null));
        List<Object> events = listen(a, PUFFER + "/events");
        Map<String, Object> config = args("productId", 7, "serverUrl", base + "/puffer", "showFileList", 1);

        setMetaData(false);
        assertEquals("PUFFER_INIT_FAILED", error(PUFFER, "initialize", config));

        setMetaData(true);
        events.clear();
        assertNull(call(a, PUFFER, "initialize", config));
        assertEquals("2.1.0.0", event(events, "versionInfo").get("version"));
        assertEquals("maps/a.bin", event(events, "fileListItem").get("fileName"));
        assertEquals(11L, call(a, PUFFER, "getFileId", args("path", "maps/a.bin")));
        assertEquals(false, call(a, PUFFER, "isFileReady", args("fileId", 11)));
        long task = (Long) call(a, PUFFER, "downloadFile", args("fileId", 11));
        assertEquals(true, event(events, "downloadResult").get("success"));
        assertEquals(task, event(events, "downloadProgress").get("taskId"));
        assertEquals(true, call(a, PUFFER, "isFileReady", args("fileId", 11)));
        assertEquals(args("total", 2L, "ready", 1L, "notReady", 1L), call(a, PUFFER, "getDirStatus", args("dir", "maps")));
        assertEquals(5L, call(a, PUFFER, "getDirSize", args("dir", "maps")));
        assertEquals("PUFFER_QUERY_FAILED", error(PUFFER, "getDirStatus", args("dir", "none")));
        assertEquals("PUFFER_DOWNLOAD_REJECTED", error(PUFFER, "downloadFile", args("fileId", 99)));
        call(a, PUFFER, "downloadDir", args("dir", "maps"));
        assertEquals("2/2", event(events, "batchResult").get("summary"));

        PufferNative.INSTANCE.setAvailable(false);
        assertEquals(false, call(a, PUFFER, "isAvailable", null));
        assertEquals("PUFFER_SDK_MISSING", error(PUFFER, "initialize", config));
    }
}
