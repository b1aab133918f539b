package com.belmeno.tgpatask;

import static com.belmeno.tgpatask.TgpaTestSupport.*;
import static org.junit.Assert.*;

import android.util.Log;

import com.belmeno.tgpatask.transceivertool.json.TaskConfigSub;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/** Init checks its input, loads the control config from the server and reports "init". */
@RunWith(RobolectricTestRunner.class)
public class TransceiverInitTest {
    private final TransceiverManager m = TransceiverManager.getInstance();

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void initLoadsControlConfigFromServer() throws Exception {
        String host = host();
        route("/cloudctrl/cloud_ctrl", 200, "{\"code\":0,\"data\":{\"taskAvailable\":true,\"delayStartTime\":-1,"
                + "\"taskCacheAvailable\":true}}");
        m.init("", host, context());
        m.init("user1", "ab", context());
        assertNull("bad user id or domain leave the SDK uninitialised", m.getAppContext());

        m.init("user1", host, context());
        Req req = await("/cloudctrl/cloud_ctrl", 5000);
        assertTrue(req.body, req.body.startsWith("sdk_type=task&plat_type=Android") && req.body.contains("&open_id=user1"));
        assertEquals("main_ui", awaitReport("init", 5000).getString("initMethod"));
        for (int i = 0; i < 100 && get(TaskCacheManager.getInstance(), "mSpEditor") == null; i++) {
            Thread.sleep(20);
        }
        assertTrue(m.getControlConfig().getTaskAvailable());
        assertNull("delayStartTime < 0 leaves the start to start()", get(m, "mThread"));

        // the cache switch is taken from the config that arrived after init
        TaskConfigSub sub = new TaskConfigSub();
        assertTrue(sub.parseJson(new JSONObject("{\"name\":\"signal\",\"taskID\":7,\"taskType\":\"1\",\"msg\":{}}")));
        TaskCacheManager.getInstance().addTaskCache("7", sub);
        assertTrue(context().getSharedPreferences("enqTaskList", 0).contains("7"));
    }

    @Test
    public void undecryptableConfigIsIgnored() throws Exception {
        route("/cloudctrl/cloud_ctrl", 200, "bm90IGpzb24=");
        m.initByXid("0123456789abcdef0123456789abcdef", host(), context());
        assertNotNull(await("/cloudctrl/cloud_ctrl", 5000));
        JSONObject init = awaitReport("init", 5000);
        if (init.getString("initMethod").equals("main_ui")) init = awaitReport("init", 5000);   // an earlier test's late report
        assertEquals("start", init.getString("initMethod"));
        assertFalse(m.getControlConfig().getSDKAvailable());
        assertFalse(m.getControlConfig().getTaskAvailable());
        assertEquals(-1, m.start());
    }

    @Test
    public void debugFileAndLevels() throws Exception {
        File debug = new File(context().getExternalFilesDir(null), "ENQSDK/vmpdebug.log");
        debug.getParentFile().mkdirs();
        debug.createNewFile();
        route("/cloudctrl/cloud_ctrl", 500, "");
        m.init("user1", host(), context());
        assertTrue("the file the signal task creates turns on logging at init",
                new String(Files.readAllBytes(debug.toPath())).contains("init over"));

        LogUtil.closeAllLogMode();
        ShadowLog.clear();
        LogUtil.setLevel(Log.VERBOSE);
        LogUtil.e("tgpatest", "error shown");
        LogUtil.d("tgpatest", "debug shown");
        LogUtil.setLevel(Log.WARN);
        LogUtil.i("tgpatest", "info hidden");
        LogUtil.closeAllLogMode();
        LogUtil.e("tgpatest", "nothing at NOLOG");
        assertEquals(2, ShadowLog.getLogsForTag("tgpatest").size());
    }
}
