package com.belmeno.tgpatask;

import static com.belmeno.tgpatask.TgpaTestSupport.*;
import static org.junit.Assert.*;

import com.belmeno.tgpatask.transceivertool.json.NetworkInfoParam;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfo;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfoCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import android.os.SystemClock;

import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Bandwidth (HTTP :42000) and delay (UDP :40000) detection against loopback probe servers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DetectApiTest.RealSleepClock.class)
public class DetectApiTest {
    /** The detection waits with SystemClock.sleep, which must really wait here as on a device. */
    @Implements(SystemClock.class)
    public static class RealSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private final TransceiverManager m = TransceiverManager.getInstance();
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final NetworkInfoCallback callback = new NetworkInfoCallback() {
        @Override
        public void notifyBandwidth(String result) {
            results.add(result);
        }

        @Override
        public void notifyDelayInfo(ArrayList<NetworkInfo> result) {
            results.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        reset();
    }

    private static NetworkInfoParam.Builder params(String... ips) {
        return new NetworkInfoParam.Builder().ips(new ArrayList<>(Arrays.asList(ips)));
    }

    @Test
    public void bandwidth() throws Exception {
        assertEquals("before init", 4001, m.detectBandwidthInfo(params("127.0.0.1").build(), callback));
        route("/cloudctrl/cloud_ctrl", 500, "");
        m.init("user1", host(), context());
        assertEquals(1001, m.detectBandwidthInfo(params("127.0.0.1", "127.0.0.2").build(), callback));

        HttpServer probe = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 42000), 0);
        probe.createContext("/testdownload", ex -> {
            // 8 chunks over ~80 ms, then the end of the stream, well inside the 300 ms window
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 8; i++) {
                    out.write(new byte[16 * 1024]);
                    out.flush();
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        probe.start();
        try {
            assertEquals(0, m.detectBandwidthInfo(params("127.0.0.1").duration(300).build(), callback));
            JSONObject r = new JSONObject((String) results.poll(5, TimeUnit.SECONDS));
            assertTrue(r.getBoolean("result"));
            assertTrue(r.toString(), r.getJSONObject("data").getDouble("bandwidth") > 0);
            assertEquals("http", awaitReport("detect", 3000).getString("method"));
        } finally {
            probe.stop(0);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void delay() throws Exception {
        route("/cloudctrl/cloud_ctrl", 500, "");
        m.init("user1", host(), context());
        assertEquals("waittime under 2000", 1001,
                m.detectNetDelayInfo(params("127.0.0.1").waittime(1000).build(), callback));
        DatagramSocket echo = udpEcho(40000);
        try {
            assertEquals(0, m.detectNetDelayInfo(params("127.0.0.1").count(3).sotimeout(500).waittime(3000)
                    .localSessionId("s1").build(), callback));
            ArrayList<NetworkInfo> infos = (ArrayList<NetworkInfo>) results.poll(5, TimeUnit.SECONDS);
            assertEquals(1, infos.size());
            String detail = infos.get(0).generateDetail();
            assertTrue(detail, detail.startsWith("127.0.0.1 127.0.0.1 ") && !detail.contains("-1"));
            JSONObject report = awaitReport("detect", 3000);
            assertEquals("s1", report.getString("event_id"));
            assertEquals("udp", report.getString("method"));
        } finally {
            echo.close();
        }
        // the peer stays silent: the wait time runs out before the probes end, and the caller hears once
        results.clear();
        DatagramSocket bound = null;
        for (int i = 0; bound == null; i++) {   // the echo's port is freed once its blocked receive has ended
            try {
                bound = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 40000));
            } catch (java.net.BindException e) {
                if (i == 40) throw e;
                Thread.sleep(50);
            }
        }
        try (DatagramSocket silent = bound) {
            assertEquals(0, m.detectNetDelayInfo(params("127.0.0.1").count(3).sotimeout(1500).waittime(2000)
                    .localSessionId("s2").build(), callback));
            assertNotNull(results.poll(5, TimeUnit.SECONDS));
            assertNull("results are delivered once", results.poll(1, TimeUnit.SECONDS));
        }
    }
}
