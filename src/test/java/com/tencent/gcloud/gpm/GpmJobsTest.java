package com.tencent.gcloud.gpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.portal.GPMAgent;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.ScreenCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * GPM and its speed test through GPMAgent as the game engine calls it; the PerfSight server is a loopback stand-in. GPMAgent's
 * package is instrumented so that Robolectric makes its System.loadLibrary("GPM") a no-op, as it does for the
 * framework's own libraries (the library's JNI front, GPMNativeHelper, is a Java stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.gcloud.gpm.portal")
public class GpmJobsTest {
    private HttpServer server;
    private final CountDownLatch reported = new CountDownLatch(1);
    private volatile String reportBody = "";
    private String serverAnswer = "{\"features\":{\"TRACE_THREAD\":false}}";
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[1024];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            reportBody = buf.toString("UTF-8");
            byte[] out = serverAnswer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
            reported.countDown();
        });
        server.start();
        GPMAgent.SetPerfSightUploadURL("http://127.0.0.1:" + server.getAddress().getPort() + "/perfsight");
        ctx = RuntimeEnvironment.getApplication();
        Field f = GPMAgent.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        GPMNativeHelper.sCalls.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static boolean called(String call) {
        synchronized (GPMNativeHelper.sCalls) {
            for (String c : GPMNativeHelper.sCalls) if (c.startsWith(call)) return true;
        }
        return false;
    }

    @Test
    public void d8_initScenesTagsEventsSettings() throws Exception {
        GPMAgent gpm = GPMAgent.getInstance();
        gpm.markLevelLoad("early");
        assertFalse(called("levelControl"));
        assertEquals(-1, gpm.getApmInfo(0, true)); // before init

        assertEquals(0, gpm.initContext(ctx, "app1", "key1", false, 0));
        assertEquals(10001, gpm.initContext(ctx, "app1", "key1", false, 0));
        assertTrue(reported.await(10, TimeUnit.SECONDS)); // networking report reached the upload setting
        assertTrue(reportBody.contains("\"appId\":\"app1\""));
        assertTrue(called("startNativeMonitoring"));
        assertFalse(gpm.getSDKDefinedDeviceID().isEmpty());

        gpm.markLevelLoadCompleted(); // no scene yet
        assertFalse(called("levelControl"));
        gpm.markLevelLoad("lobby");
        assertTrue(called("levelControl:30000,1,0,lobby,"));
        gpm.beginTag("t1");
        gpm.beginTag("t1"); // same as the top tag: refused
        gpm.markLevelPause();
        gpm.beginTag("t2"); // paused: refused
        gpm.markLevelContinue();
        gpm.endTag();
        gpm.markLevelFin();
        assertEquals(1, count("levelControl:30000,11,0,t1"));
        assertFalse(called("levelControl:30000,11,0,t2"));
        assertTrue(called("postPause:1") && called("postPause:2"));
        assertTrue(called("levelControl:30000,13,0,t1") && called("levelControl:30000,3,0,lobby"));
        gpm.markLevelLoad("battle");
        assertTrue(called("levelControl:30001,1,0,battle"));

        gpm.postEvent(7, "NA");
        assertTrue(called("postEvent:7,null"));
        gpm.setOpenId("open-9");
        assertEquals("open-9", ctx.getSharedPreferences("apm_cfg", 0).getString("apm_user_name", ""));
        gpm.setQulaity(3, 60);
        assertTrue(called("setQuality:3,60"));
        assertEquals("InitContext, init more than once", gpm.getErrorMsg(130));

        gpm.enableDebugMode();
        gpm.endTag(); // no tag: the error goes to the game's log callback
        assertTrue(called("GPMOnLog:[GPM]-1__EndTag ERROR"));
    }

    private static int count(String prefix) {
        int n = 0;
        synchronized (GPMNativeHelper.sCalls) {
            for (String c : GPMNativeHelper.sCalls) if (c.startsWith(prefix)) n++;
        }
        return n;
    }

    @Test
    public void d8_cloudConfigTurnsApmOff() {
        ctx.getSharedPreferences("apm_cfg", 0).edit().putString("apm_cc", "{\"module\":false}").commit();
        GPMAgent gpm = GPMAgent.getInstance();
        assertEquals(10003, gpm.initContext(ctx, "app1", "key1", false, 2)); // GEM off, APM refused by cloud config
        gpm.markLevelLoad("lobby");
        assertFalse(called("levelControl"));
    }

    @Test
    public void d9_deviceProfileQccAndStepEvents() throws Exception {
        DeviceInfoHelper info = new DeviceInfoHelper(ctx, "1.0");
        assertTrue(called("initNativeDeviceInfo:") && called("nativeSetEngineInfo:"));
        assertEquals(ctx.getPackageName(), info.mBundleId);

        GPMAgent gpm = GPMAgent.getInstance();
        gpm.initContext(ctx, "app1", "key1", false, 2);
        String model = android.os.Build.MODEL.toLowerCase();
        assertEquals(3, gpm.checkDCLSByQccSync("r", "3:model=" + model + ",ram>=0;1:core>=0", "2"));
        assertTrue(called("setDeviceClass:3"));
        assertEquals(2, gpm.checkDCLSByQccSync("r", "3:model=none-such", "2"));
        assertEquals(-1, gpm.checkDCLSByQccSync("r", "3:colour=red", "2"));

        gpm.postStepEvent("login", 1, 0, 0, "ok", "k", false, false); // step events are off until enabled
        gpm.enableApmStepEvent();
        gpm.linkStepEventSession("login");
        gpm.postStepEvent("login", 2, 0, 0, "ok", "k", false, false);
        for (int i = 0; i < 100 && !called("packetAndSendByTDM:login"); i++) Thread.sleep(20);
        assertEquals(0, count("packetAndSendByTDM:login,1,"));
        assertEquals(1, count("packetAndSendByTDM:login,2,"));
        assertTrue(called("packetAndSendByTDM:login,2,0,0,ok,2,0,")); // 2G (Robolectric's EDGE network); first step: no span
        String sent = GPMNativeHelper.sCalls.stream().filter(c -> c.startsWith("packetAndSendByTDM:login")).findFirst().get();
        assertTrue(sent.contains(gpm.getSDKDefinedDeviceID() + ",k")); // linked to the device-wide session
    }

    @Test
    public void d9_screenCaptureGoesToNative() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ScreenCapture.captureNextFrame(80, 2); // no SurfaceView: nothing is sent
        frames();
        assertFalse(called("saveScreenCapturePng"));
        activity.setContentView(new android.view.SurfaceView(activity), new android.view.ViewGroup.LayoutParams(100, 60));
        frames(); // laid out
        ScreenCapture.captureNextFrame(80, 2);
        for (int i = 0; i < 50 && !called("saveScreenCapturePng"); i++) frames();
        String sent = GPMNativeHelper.sCalls.stream().filter(c -> c.startsWith("saveScreenCapturePng:")).findFirst().get();
        assertTrue(Integer.parseInt(sent.substring(sent.indexOf(':') + 1)) > 0); // JPEG bytes of the 50x30 frame
    }

    private static void frames() throws InterruptedException {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        Thread.sleep(20); // the capture's worker thread
    }
}
