package com.belmeno.tgpatask;

import static com.belmeno.tgpatask.TgpaTestSupport.*;
import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Local monitor = QoS start for the server IP plus a ping monitor of it and the DNS servers. */
@RunWith(RobolectricTestRunner.class)
public class LocalMonitorTest {
    private final TransceiverManager m = TransceiverManager.getInstance();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void closedByConfig() throws Exception {
        route("/cloudctrl/cloud_ctrl", 500, "");
        m.init("user1", host(), context());
        assertEquals(1003, m.startLocalMonitor("127.0.0.1", "", new Calls()));
        assertEquals("stop without start", 1003, m.stopLocalMonitor());
    }

    @Test
    public void startsQosAndPingMonitor() throws Exception {
        controlFile("{\"localMonitorAvailable\":true,\"qosAvailable\":true,\"qosConfig\":{\"qosType\":\"cmcc4G\"}}");
        mobile4G();
        route("/enq/startQos", 200, "{\"code\":0,\"data\":{\"uuid\":\"U2\",\"tag\":\"T\",\"qosDuration\":60,"
                + "\"referIp\":[],\"qosIpInstanceIdMap\":{\"127.0.0.1\":\"INST2\"}}}");
        route("/enq/stopQos", 200, "{\"code\":0}");
        Calls qos = new Calls();
        Calls monitor = new Calls();
        m.registerCallback(qos);
        m.init("user1", host(), context());

        assertEquals(0, m.startLocalMonitor("127.0.0.1", "127.0.0.53", monitor));
        JSONObject round = monitor.next("pingMonitor", 5000);
        assertEquals("127.0.0.1", round.getString("ip"));
        assertTrue(round.getJSONObject("dns").has("127.0.0.53"));
        JSONObject qosInfo = qos.next("qosInfo", 5000);
        assertTrue(qosInfo.getBoolean("qosState"));
        assertEquals("U2", qosInfo.getString("qosUuid"));

        assertEquals(0, m.stopLocalMonitor());
        assertEquals("INST2", await("/enq/stopQos", 5000).json().getJSONArray("instanceId").getString(0));
        assertFalse(qos.next("qosInfo", 5000).getBoolean("qosState"));
        assertEquals(1003, m.stopLocalMonitor());

        route("/enq/startQos", 200, "{\"code\":5}");
        assertEquals(0, m.startLocalMonitor("127.0.0.1", "", monitor));
        assertEquals("", qos.next("qosInfo", 5000).getString("qosUuid"));
        String refused = null;
        for (long end = System.currentTimeMillis() + 5000; refused == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (JSONObject r : reports("qosInfo")) {
                if (r.has("qosUuid") && r.getString("qosUuid").isEmpty()) refused = r.getString("eventcode");
            }
        }
        assertEquals("a refused start is no success", "2002", refused);
        m.stopLocalMonitor();
    }
}
