package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.belmeno.mgpa.gradish.AppConfigManager;
import com.belmeno.mgpa.gradish.CallbackDispatcher;
import com.belmeno.mgpa.gradish.ReportHelper;
import com.belmeno.mgpa.gradish.ThermalMonitor;
import com.belmeno.mgpa.input.InputEventManager;
import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.model.DataRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Game data through the dispatcher the facade feeds. */
@RunWith(RobolectricTestRunner.class)
public class MgpaDataTest {
    private final CallbackDispatcher dispatcher = CallbackDispatcher.getInstance();

    @Before
    public void start() {
        MgpaSdk.init(RuntimeEnvironment.getApplication());
        dispatcher.lastMessages.clear();
    }

    private Object[] lastReport() {
        synchronized (ReportHelper.queue) {
            return ReportHelper.queue.isEmpty() ? null : ReportHelper.queue.getLast();
        }
    }

    @Test
    public void fpsBatchesAreReportedOnUploadScene() {
        for (int i = 0; i < 12; i++) {
            dispatcher.notifyFloatData(KogKey.FPS.getKey(), new float[]{60f, i});
        }
        dispatcher.notifyStringData(KogKey.SCENE.getKey(), "5");
        Object[] report = lastReport();
        assertEquals("fps", report[0]);
        String content = (String) ((java.util.HashMap) report[1]).get("fps");
        assertTrue(content, content.startsWith("1|60.0_0.0@") && content.split(",").length == 12);
    }

    @Test
    public void lightThreadIsPinnedToTheCloudCpus() {
        AppConfigManager.CloudConfig cloud = new AppConfigManager.CloudConfig();
        cloud.threadAffinity = new AppConfigManager.ThreadAffinity();
        cloud.threadAffinity.lightThreadCpus = new int[]{1, 2};
        cloud.threadAffinity.threadCpus = new int[]{3};
        cloud.threadAffinity.cpuCount = 4;
        AppConfigManager.getInstance().cloudConfig = cloud;
        try {
            dispatcher.notifyStringData(KogKey.LIGHT_THREAD_TID.getKey(), "4242");
            assertEquals(0b110L, MGPANative.getThreadAffinity(4242, 4));
            assertEquals("6", ((java.util.HashMap) lastReport()[1]).get("affinity"));
            // A cpu outside the count is refused and the mask stays
            cloud.threadAffinity.threadCpus = new int[]{9};
            dispatcher.notifyStringData(KogKey.THREAD_TID.getKey(), "4242");
            assertEquals(0b110L, MGPANative.getThreadAffinity(4242, 4));
        } finally {
            AppConfigManager.getInstance().cloudConfig = null;
        }
        // Without a cloud config the observer swallows the failure
        dispatcher.notifyStringData(KogKey.LIGHT_THREAD_TID.getKey(), "4243");
        assertEquals(0b1111L, MGPANative.getThreadAffinity(4243, 4));
    }

    @Test
    public void thermalLevelsReachTheGameOnceEach() {
        ThermalMonitor.onThermalLevel(4, 2);
        String msg = dispatcher.lastMessages.get(CallbackKey.VENDOR);
        assertTrue(msg, msg.contains("\"2\":\"2\"") && msg.contains("\"3\":\"4\""));
        dispatcher.lastMessages.clear();
        ThermalMonitor.onThermalLevel(5, 2);
        assertNull(dispatcher.lastMessages.get(CallbackKey.VENDOR));
    }

    @Test
    public void vendorGameKeysReachTheGameOnlyWhenInputKeyIsOpen() {
        InputEventManager.INSTANCE.dispatchVendorKeyValueEvent(507, "0");
        assertFalse(dispatcher.lastMessages.containsKey(CallbackKey.INPUT_KEY));
        DataRecorder.FeatureStatus.inputKey = true;
        try {
            InputEventManager.INSTANCE.dispatchVendorKeyValueEvent(507, "0");
            assertTrue(dispatcher.lastMessages.get(CallbackKey.INPUT_KEY).contains("\"keyCode\":507"));
        } finally {
            DataRecorder.FeatureStatus.inputKey = false;
        }
    }
}
