package com.belmeno.tgpatask;

import static com.belmeno.tgpatask.TgpaTestSupport.*;
import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Operator and region of an IP, through the custom pipe (cmdId 0x01). */
@RunWith(RobolectricTestRunner.class)
public class IpInfoQueryTest {
    private final TransceiverManager m = TransceiverManager.getInstance();

    @Before
    public void setUp() throws Exception {
        reset();
        route("/cloudctrl/cloud_ctrl", 500, "");
        m.init("user1", host(), context());
    }

    @Test
    public void queriesOperatorOfIp() throws Exception {
        route("/enq/custompipe", 200, "{\"message\":\"success\",\"ip\":\"127.0.0.1\",\"isp\":\"loopback\"}");
        Calls calls = new Calls();
        m.queryIpInfo("127.0.0.1", calls);
        JSONObject info = new JSONObject(calls.got.poll(5, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(0, info.getInt("code"));
        assertEquals("loopback", info.getString("isp"));
        assertFalse("the queried ip is not echoed back", info.has("ip"));
        JSONObject req = await("/enq/custompipe", 100).json();
        assertEquals("0x01", req.getString("cmdId"));
        assertEquals("127.0.0.1", req.getString("cip"));
    }

    @Test
    public void unexpectedReplyStillAnswers() throws Exception {
        route("/enq/custompipe", 500, "");
        Calls calls = new Calls();
        m.queryIpInfo("127.0.0.1", calls);
        String info = calls.got.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull("the caller is told the query failed", info);
        assertEquals(-1, new JSONObject(info).getInt("code"));
    }

    @Test
    public void badIpIsRefusedWithoutRequest() throws Exception {
        Calls calls = new Calls();
        m.queryIpInfo(":zz", calls);
        JSONObject info = new JSONObject(calls.got.poll(1, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(-1, info.getInt("code"));
        assertEquals(0, count("/enq/custompipe"));
    }
}
