package com.belmeno.tgpatask;

import static com.belmeno.tgpatask.TgpaTestSupport.*;
import static org.junit.Assert.*;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;

/** Local task API, tapd uploads/templates, QoS and monitors, with their refusals. */
@RunWith(RobolectricTestRunner.class)
public class LocalTaskApiTest {
    private final TransceiverManager m = TransceiverManager.getInstance();
    private final Calls calls = new Calls();
    private DatagramSocket echo;
    private String host;

    @Before
    public void setUp() throws Exception {
        reset();
        controlFile("{\"localTaskAvailable\":true,\"localTaskFuncList\":[\"udp\",\"custompipe\",\"qos\",\"log\"],"
                + "\"localTapdAvailable\":true,\"qosAvailable\":true,\"qosConfig\":{\"qosType\":\"cmcc4G\"},"
                + "\"localMonitorAvailable\":true,\"localMonitorFuncList\":[\"udp\"]}");
        echo = udpEcho(0);
        host = host();
        m.init("user1", host, context());
    }

    @After
    public void tearDown() throws Exception {
        echo.close();
    }

    private String task(String type, String cmd, String action, String param) {
        return "{\"type\":\"" + type + "\",\"cmd\":\"" + cmd + "\",\"name\":\"t\",\"action\":\"" + action
                + "\",\"param\":" + param + "}";
    }

    @Test
    public void probesAndRefusals() throws Exception {
        m.localTaskApi(task("task", "udp", "", "{\"host\":\"127.0.0.1\",\"port\":\"" + echo.getLocalPort()
                + "\",\"count\":\"3\",\"content\":\"hello\"}"), calls);
        JSONObject udp = calls.next("localTaskApi", 6000);
        assertEquals(0, udp.getInt("code"));
        assertEquals("3", udp.getJSONObject("data").getString("rece_pkg"));

        m.localTaskApi(task("task", "udp", "", "{\"host\":\"127.0.0.1\",\"content\":\"hello\"}"), calls);
        assertEquals("no port", 1001, calls.next("localTaskApi", 1000).getInt("code"));
        m.localTaskApi(task("task", "dns", "", "{}"), calls);
        assertEquals("dns is not in the function list", 1003, calls.next("localTaskApi", 1000).getInt("code"));
        m.localTaskApi("not json", calls);
        assertEquals(1001, calls.next("localTaskApi", 1000).getInt("code"));

        route("/enq/custompipe", 200, "{\"answer\":1}");
        m.localTaskApi(task("task", "custompipe", "", "{\"cmdId\":\"0x07\"}"), calls);
        JSONObject pipe = calls.next("localTaskApi", 5000);
        assertEquals("{\"answer\":1}", pipe.getJSONObject("data").getString("result"));
        assertEquals("0x07", await("/enq/custompipe", 100).json().getString("cmdId"));
    }

    @Test
    public void qosStartAndStop() throws Exception {
        mobile4G();
        m.registerCallback(calls);
        route("/enq/startQos", 200, "{\"code\":0,\"data\":{\"uuid\":\"U1\",\"tag\":\"T\",\"monitorDuration\":60,"
                + "\"qosDuration\":120,\"monitorFreq\":1000,\"isOpenPingMonitor\":false,\"referIp\":[\"10.0.0.1\"],"
                + "\"qosIpInstanceIdMap\":{\"127.0.0.1\":\"INST1\"}}}");
        route("/enq/stopQos", 200, "{\"code\":0}");
        m.localTaskApi(task("task", "qos", "start", "{\"ip\":\"127.0.0.1\",\"duration\":\"120\"}"));
        JSONObject start = calls.next("localTaskApi", 5000);
        assertEquals("0", start.getString("code"));
        assertTrue(start.getJSONObject("data").getBoolean("qosState"));
        assertEquals("127.0.0.1", await("/enq/startQos", 100).json().getJSONArray("ips").getString(0));
        String record = new String(Files.readAllBytes(new File(context().getExternalFilesDir(null), ConfigConsts.QOSLOCALFILE).toPath()));
        assertTrue(record, record.contains("INST1"));

        m.localTaskApi(task("task", "qos", "stop", "{\"ip\":\"127.0.0.1\"}"));
        assertFalse(calls.next("localTaskApi", 5000).getJSONObject("data").getBoolean("qosState"));
        assertEquals("INST1", await("/enq/stopQos", 1000).json().getJSONArray("instanceId").getString(0));

        route("/enq/startQos", 500, "");
        m.localTaskApi(task("task", "qos", "start", "{\"ip\":\"127.0.0.1\"}"));
        assertEquals("2001", calls.next("localTaskApi", 5000).getString("code"));
        route("/enq/startQos", 200, "{\"code\":5}");
        m.localTaskApi(task("task", "qos", "start", "{\"ip\":\"127.0.0.1\"}"));
        assertEquals("a refused start is no success", "2002", calls.next("localTaskApi", 5000).getString("code"));
    }

    @Test
    public void tapdUploadAndTemplates() throws Exception {
        File log = new File(context().getExternalFilesDir(null), "game.log");
        Files.write(log.toPath(), "tapd log".getBytes());
        route("/task/getfiletoken", 200, "{\"code\":0,\"errmsg\":\"\",\"data\":{\"cosHost\":\"https://" + host
                + "/cos/tapd.zip\",\"authCodes\":\"AUTHX\"}}");
        route("/cos/tapd.zip", 200, "");
        String tapd = "{\"apkVersion\":\"1\",\"resVersion\":\"1\",\"pipelineName\":\"p\",\"buildID\":\"9\","
                + "\"testerName\":\"t\",\"testerAccount\":\"a\",\"openID\":\"o\",\"logPath\":[\"" + log.getPath() + "\"]}";
        m.localTaskTapd(task("task", "tapd", "", tapd), calls);
        assertEquals("0", calls.next("localTaskApi", 8000).getString("code"));
        assertEquals("AUTHX", await("/cos/tapd.zip", 100).auth);
        assertNotNull(await("/task/getfiletoken", 100).json().getString("md5"));

        m.localTaskTapd(task("task", "tapd", "", "{\"apkVersion\":\"1\"}"), calls);
        assertEquals(1001, calls.next("localTaskApi", 1000).getInt("code"));

        route("/task/query_tapd_template", 200, "{\"code\":\"0\",\"data\":\"[{\\\"id\\\":1}]\"}");
        m.localTaskTapd(task("task", "tapdtemp", "", "{\"testerName\":\"t\"}"), calls);
        JSONObject temp = calls.next("localTaskApi", 5000);
        assertEquals(1, temp.getJSONArray("param").getJSONObject(0).getInt("id"));
        assertTrue(await("/task/query_tapd_template", 100).json().has("encrypted_key"));
    }

    @Test
    public void logUploadTakesOnlyTheAppsOwnFiles() throws Exception {
        File outside = new File(Files.createTempDirectory("shared").toFile(), context().getPackageName() + "/secret.log");
        outside.getParentFile().mkdirs();
        Files.write(outside.toPath(), "not the app's".getBytes());
        m.localTaskApi(task("task", "log", "", "{\"logPath\":\"" + outside.getPath() + "\"}"), calls);
        assertEquals("a folder named after the package elsewhere is not the app's", 3006,
                calls.next("localTaskApi", 1000).getInt("code"));
        assertNull(await("/task/getfiletoken", 300));

        File own = new File(context().getExternalFilesDir(null), "own.log");
        Files.write(own.toPath(), "app log".getBytes());
        route("/task/getfiletoken", 200, "{\"code\":0,\"errmsg\":\"\",\"data\":{\"cosHost\":\"https://" + host
                + "/cos/own.zip\",\"authCodes\":\"AUTHO\"}}");
        route("/cos/own.zip", 200, "");
        m.localTaskApi(task("task", "log", "", "{\"logPath\":\"" + own.getPath() + "\"}"), calls);
        assertEquals(0, calls.next("localTaskApi", 8000).getInt("code"));
        assertEquals("AUTHO", await("/cos/own.zip", 100).auth);
    }

    @Test
    public void tapdTemplateAnswersWhenServerFails() throws Exception {
        route("/task/query_tapd_template", 500, "");
        m.localTaskTapd(task("task", "tapdtemp", "", "{\"testerName\":\"t\"}"), calls);
        JSONObject temp = calls.next("localTaskApi", 15000);
        assertNotNull("the caller hears of the failure", temp);
        assertNotEquals("0", temp.getString("code"));
    }

    @Test
    public void udpMonitorStartsAndStops() throws Exception {
        m.localTaskApi(task("monitor", "udp", "start", "{\"host\":\"127.0.0.1\",\"port\":\"" + echo.getLocalPort()
                + "\",\"count\":\"2\",\"freq\":\"100\",\"content\":\"ping\"}"), calls);
        JSONObject round = calls.next("localTaskApi", 5000);
        assertEquals("2", round.getJSONObject("data").getString("send_pkg"));
        assertEquals("the echo names the sender", "127.0.0.1", round.getJSONObject("data").getString("local_ip"));
        m.localTaskApi(task("monitor", "udp", "stop", "{}"), calls);
        m.localTaskApi(task("monitor", "icmp", "start", "{\"host\":\"127.0.0.1\"}"), calls);
        Thread.sleep(300);
        calls.got.clear();
        Thread.sleep(300);
        assertNull("stopped, and icmp is not in the monitor list", calls.got.poll());
    }
}
