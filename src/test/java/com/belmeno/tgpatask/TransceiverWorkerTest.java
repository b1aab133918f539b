package com.belmeno.tgpatask;

import static com.belmeno.tgpatask.TgpaTestSupport.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;

/** The worker queries probe_server, runs the tasks it names, reports each, and ends. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverWorkerTest {
    private static final String CONFIG = "{\"taskAvailable\":true,\"delayStartTime\":0,\"signalpipeAvailable\":true,"
            + "\"taskCacheAvailable\":true,\"releaseTaskFuncList\":[\"boce\",\"signal\",\"log\",\"httpboce\"]}";
    private final TransceiverManager m = TransceiverManager.getInstance();
    private DatagramSocket echo;

    @Before
    public void setUp() throws Exception {
        reset();
        controlFile(CONFIG);
        echo = udpEcho(0);
    }

    @After
    public void tearDown() throws Exception {
        echo.close();
        reset();
    }

    @Test
    public void runsCloudTasks() throws Exception {
        String host = host();
        File log = new File(context().getExternalFilesDir(null), "logs/a.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "log line".getBytes());
        route("/probe", 200, "ok");
        route("/cos/up.zip_1", 200, "");
        route("/enq/probe_server", 200, "{\"code\":0,\"ip\":\"127.0.0.9\",\"task\":["
                + "{\"name\":\"boce\",\"taskID\":11,\"msg\":{\"type\":\"boce\",\"host\":\"127.0.0.1\",\"port\":\""
                + echo.getLocalPort() + "\",\"method\":\"UDP\",\"count\":\"2\",\"v4v6\":\"v4\"}},"
                + "{\"name\":\"signal\",\"taskID\":12,\"msg\":{\"type\":\"signal\",\"signal\":\"hello\"}},"
                + "{\"name\":\"boce\",\"taskID\":13,\"msg\":{\"type\":\"boce\",\"method\":\"UDP\"}},"
                + "{\"name\":\"log_v2\",\"taskID\":14,\"msg\":{\"type\":\"log\",\"logPath\":\"logs\",\"authCodes\":\"x;;AUTH1\","
                + "\"url\":\"https://" + host + "/cos\",\"destName\":\"up.zip\"}},"
                + "{\"name\":\"httpboce\",\"taskID\":15,\"msg\":{\"url\":\"https://" + host + "/probe\",\"count\":\"2\"}}]}");
        Calls calls = new Calls();
        calls.answer = 5;
        m.registerCallback(calls);
        m.init("user1", host, context());
        joinWorker(20000);

        assertTrue(new JSONObject(await("/enq/probe_server", 100).body).getString("scene").equals("main_ui"));
        assertEquals("{\"signalpipe\":\"hello\"}", calls.got.poll());
        Req put = await("/cos/up.zip_1", 100);
        assertEquals("log_v2 uploads files of the last week (modification times in ms)", "AUTH1", put.auth);
        for (JSONObject r : reports("boce")) {
            if (r.getString("taskid").equals("11")) {
                assertEquals("2", r.getString("rece_pkg"));
                assertEquals("0", r.getString("event_code"));
            } else {
                assertEquals("bad params: one report, FAILED", "1001", r.getString("event_code"));
                assertEquals("4", r.getString("task_status"));
            }
        }
        assertEquals(2, reports("boce").size());
        assertEquals("5", reports("signal").get(0).getString("signal_result"));
        assertEquals("2", reports("httpboce").get(0).getString("rece_pkg"));
        assertEquals("127.0.0.9", m.localIp4);
        assertFalse(((Thread) get(m, "mThread")).isAlive());
    }

    @Test
    public void logTaskRefusesFilesOutsideTheApp() throws Exception {
        String host = host();
        String pkg = context().getPackageName();
        File shared = Files.createTempDirectory("shared").toFile();
        Files.write(new File(shared, pkg + ".log").toPath(), "not the app's".getBytes());
        route("/enq/probe_server", 200, "{\"code\":0,\"ip\":\"127.0.0.9\",\"task\":["
                + "{\"name\":\"log\",\"taskID\":16,\"msg\":{\"type\":\"log\",\"logPath\":\"" + shared.getPath() + "/"
                + pkg + ".*\",\"authCode\":\"A\",\"authCodes\":\"x;;A\",\"url\":\"https://" + host
                + "/cos\",\"destName\":\"out.zip\"}}]}");
        m.init("user1", host, context());
        joinWorker(20000);
        assertEquals("the package name in the file pattern does not make the folder the app's", "3006",
                reports("log").get(0).getString("event_code"));
    }

    @Test
    public void serverErrorIsRetriedThreeTimesThenFails() throws Exception {
        route("/enq/probe_server", 500, "down");
        m.init("user1", host(), context());
        joinWorker(20000);
        assertEquals(3, count("/enq/probe_server"));
        java.util.ArrayList<JSONObject> sdk = reports("sdk");
        assertEquals("2001", sdk.get(sdk.size() - 1).getString("event_code"));
        assertEquals("4", sdk.get(sdk.size() - 1).getString("task_status"));
        assertEquals("the server's status is reported", "500", sdk.get(sdk.size() - 1).getString("http_code"));
    }

    @Test
    public void cachedTasksRunBeforeTheFirstQueryAndExpiredOnesAreDropped() throws Exception {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor e = context().getSharedPreferences("enqTaskList", 0).edit();
        e.putString("21", "{\"name\":\"signal\",\"taskID\":21,\"taskType\":\"1\",\"releaseTime\":" + now
                + ",\"msg\":{\"type\":\"signal\",\"signal\":\"fresh\"}}");
        e.putString("22", "{\"name\":\"signal\",\"taskID\":22,\"taskType\":\"1\",\"releaseTime\":" + (now - 4 * 86400000L)
                + ",\"msg\":{\"type\":\"signal\",\"signal\":\"expired\"}}");
        e.commit();
        Calls calls = new Calls();
        m.registerCallback(calls);
        m.init("user1", host(), context());
        joinWorker(20000);
        assertEquals("{\"signalpipe\":\"fresh\"}", calls.got.poll());
        assertNull(calls.got.poll());
        assertEquals(0, count("/enq/probe_server"));
        assertTrue(context().getSharedPreferences("enqTaskList", 0).getAll().isEmpty());
    }
}
