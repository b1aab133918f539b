package com.tencent.smtt.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tencent.smtt.tbs.bugly.TBSBuglyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** X5 core init hook: QbSdk pre-init runs the core's bugly hook at most once, then tells the callback. */
@RunWith(RobolectricTestRunner.class)
public class CoreInitHookTest {
    private final List<String> heard = new ArrayList<>();
    private final QbSdk.PreInitCallback callback = new QbSdk.PreInitCallback() {
        @Override
        public void onCoreInitFinished() {
            heard.add("core");
        }

        @Override
        public void onViewInitFinished(boolean x5) {
            heard.add("view " + x5);
        }
    };

    @Test
    public void hookIsGatedByTheCoreFolderAndSwitchAndRunsOnce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File core = b1_2.B(ctx);
        w_2.b().a = false;

        new g_2(ctx, callback).a();                                  // no core folder yet
        assertTrue(core.mkdirs());
        Files.write(new File(core, "tbs_bugly_dex.jar").toPath(), new byte[0]);
        Files.write(new File(core, "bugly_switch.txt").toPath(), "0".getBytes());
        v_2.i = true;
        new g_2(ctx, callback).a();                                  // switched off
        assertFalse(w_2.b().a);
        assertNull(TBSBuglyManager.calledWith);

        Files.write(new File(core, "bugly_switch.txt").toPath(), "1".getBytes());
        v_2.i = true;
        QbSdk.n(ctx, callback);                                      // the app's entry, on its worker thread
        for (int i = 0; i < 500 && heard.size() < 6; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(core.getAbsolutePath() + " 44286 0", TBSBuglyManager.calledWith);
        assertTrue(w_2.b().a);
        assertEquals(List.of("core", "view false", "core", "view false", "core", "view false"), heard);

        TBSBuglyManager.calledWith = null;                          // tried once: later pre-inits skip it
        v_2.i = true;
        new g_2(ctx, callback).a();
        assertNull(TBSBuglyManager.calledWith);
    }
}
