package com.tencent.rdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.tencent.rdelivery.galderel.coverityreport.CoverityInfo;
import com.tencent.rdelivery.reshub.coverityreport.CoverityReporter;
import com.tencent.raft.standard.storage.SpStorageFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Business-event queue, coverage reports. */
@RunWith(RobolectricTestRunner.class)
public class BusinessReportTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.server.stop(0);
    }

    private Set<String> queued() {
        SharedPreferences sp = ctx.getSharedPreferences("busi_report_data_sys_app_release", 0);
        Set<String> events = new HashSet<>();
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            if (!e.getKey().startsWith("key_report_config_")) events.add((String) e.getValue());
        }
        return events;
    }

    @Test
    public void realTimeEventIsUploadedWithAppVersionAndConfigKept() throws Exception {
        server.bodies.put("/report", "{\"code\":0,\"max_batch_size\":3,\"report_delay\":1000}".getBytes());
        RDelivery rd = server.rDelivery(ctx);
        rd.reportBusinessEvent("ev", 5, 0, Map.of("k", "v"), true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, server.received.size());
        JSONObject event = new JSONObject(server.received.get(0).substring("/report ".length())).getJSONArray("events").getJSONObject(0);
        assertEquals("ev", event.getString("event_name"));
        assertEquals("1.2.3", event.getString("app_ver"));
        assertEquals("v", event.getJSONObject("ext_info").getString("k"));
        assertTrue(queued().isEmpty());
        String config = ctx.getSharedPreferences("busi_report_data_sys_app_release", 0).getString("key_report_config_sys_app_release", "");
        assertEquals(3, new JSONObject(config).getInt("maxBatchSize"));
    }

    @Test
    public void failedUploadKeepsEventWithRaisedRetryCount() throws Exception {
        server.status.put("/report", 500);
        RDelivery rd = server.rDelivery(ctx);
        rd.reportBusinessEvent("ev", 1, 2, Map.of(), true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, server.received.size());
        Set<String> left = queued();
        assertEquals(1, left.size());
        assertEquals(1, new JSONObject(left.iterator().next()).getInt("retry_count"));
    }

    @Test
    public void coverageReportsOncePerTaskAndDay() throws Exception {
        RDelivery rd = server.rDelivery(ctx);
        var storage = new SpStorageFactory(ctx).createIRStorage("cov");
        CoverityReporter reporter = new CoverityReporter(storage, rd);

        reporter.reportResPulled("r1", "t1", 3);
        Set<String> names = new HashSet<>();
        for (String e : queued()) names.add(new JSONObject(e).getString("event_name"));
        assertEquals(Set.of("rn-pull", "rn-pull-s"), names);
        assertEquals("t1", CoverityInfo.Companion.load(storage, "r1").getLastPullReportTaskId());

        reporter.reportResPulled("r1", "t1", 3);
        reporter.reportResPulled("r1", "", 0);
        assertEquals(2, queued().size());
        assertEquals("", CoverityInfo.Companion.load(storage, "r1").getLastPullReportTaskId());
    }
}
