package com.tencent.rdelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import org.robolectric.RuntimeEnvironment;

import com.tencent.raft.standard.storage.SpStorageFactory;
import com.tencent.rdelivery.data.RDeliveryData;
import com.tencent.rdelivery.dependencyimpl.MmkvStorageKt;
import com.tencent.rdelivery.monitor.AppStateMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Storage reader, app-state monitor, MMKV init. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void readerDecodesStoredEntriesAndFallsBackOnBadJson() {
        RDeliverySetting setting = new RDeliverySetting("app", "key", "sys", "1", "http://127.0.0.1:1");
        var factory = new SpStorageFactory(ctx);
        var storage = factory.createIRStorage(setting.generateDataStorageId());
        storage.putString("good", "{\"key\":\"good\",\"value\":\"42\"}");
        storage.putString("bad", "{not json");
        RDStorageDataReader reader = new RDStorageDataReader(setting, factory);
        assertEquals("42", reader.getRDeliveryDataByKey("good").getConfigValue());
        RDeliveryData fallback = new RDeliveryData("bad", "d");
        assertEquals(fallback, reader.getRDeliveryDataByKey("bad", fallback));
        assertNull(reader.getRDeliveryDataByKey("none"));
    }

    @Test
    public void appStateMonitorReportsForegroundAndBackground() {
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        List<String> seen = new ArrayList<>();
        new AppStateMonitor().addListener(new AppStateMonitor.AppStateChangeListener() {
            public void onEnterBackground() { seen.add("bg"); }
            public void onEnterForeground() { seen.add("fg"); }
        });
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        activity.pause().stop();
        assertEquals(List.of("fg", "bg"), seen);

        File dir = new File(ctx.getFilesDir(), "mmkv");
        MmkvStorageKt.initMMKV(dir.getPath());
        assertTrue(dir.isDirectory());
    }
}
