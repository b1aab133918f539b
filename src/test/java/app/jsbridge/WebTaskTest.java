package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;

import com.centauri.oversea.api.CTIPayAPI;
import com.centauri.oversea.api.request.CTIGameRequest;
import com.centauri.oversea.business.h5.webview.MWebView;
import com.centauri.oversea.newnetwork.service.CTINetDetectService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.payment.DartSide;
import common.TaskHolder;
import stats.ReportRecord;
import stats.StatReporter;

/** Cookie sync and the Centauri net detection run (WebTask kinds 0 and 2), as the SDK starts them. */
@RunWith(RobolectricTestRunner.class)
public class WebTaskTest {
    @Test
    public void cookieSyncAcceptsThePagesCookies() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CookieManager.getInstance().setAcceptCookie(false);
        new WebTask(0, new MWebView(activity), "https://pay.example.test/").run();
        assertTrue(CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void detectionProbesLoopbackHostAndReports() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CTIGameRequest game = new CTIGameRequest();
        game.offerId = "1450000001";
        game.openId = "o1";
        CTIPayAPI.singleton().setEnv("test");
        CTIPayAPI.singleton().init(activity, game, (code, msg) -> { });
        try (ServerSocket server = new ServerSocket(0)) {
            Thread echo = new Thread(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    in.read(new byte[16]);
                    s.getOutputStream().write("PONG ok".getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                }
            });
            echo.start();
            JSONArray tasks = new JSONArray().put(new JSONObject().put("url", "http://127.0.0.1:" + server.getLocalPort() + "/d")
                    .put("task_id", "t1").put("contents", "PING").put("response", "PONG"));
            CTINetDetectService service = Robolectric.buildService(CTINetDetectService.class).create().get();
            new WebTask(2, new TaskHolder(service), tasks).run();
            echo.join(5000);
            DartSide.idle(0);
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
        JSONObject probe = null;
        for (ReportRecord r : StatReporter.reporter.records) {
            if (r.name.equals("sdk.oversea.ip.detect.ip.time")) probe = new JSONObject(r.value);
        }
        assertEquals("127.0.0.1", probe.getString("currentHost"));
        assertTrue(probe.getString("socket").endsWith("&match=true"));
        assertEquals("unsupported", probe.getString("ping"));

        CTINetDetectService idle = Robolectric.buildService(CTINetDetectService.class).create().get();
        new WebTask(2, new TaskHolder(idle), new JSONArray()).run();   // nothing to detect: msg 3
        DartSide.idle(0);
        assertTrue(shadowOf(idle).isStoppedBySelf());
        assertFalse(StatReporter.reporter.records.isEmpty());
    }
}
