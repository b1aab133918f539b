package com.belmeno.mgpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.belmeno.mgpa.gradish.AppConfigManager;
import com.belmeno.mgpa.gradish.AppConfigManager2;
import com.belmeno.mgpa.gradish.LocalConfigManager;
import com.belmeno.mgpa.gradish.SceneCloudConfigListener;
import com.belmeno.mgpa.gradish.SdkConfig;
import com.belmeno.mgpa.gradish.VendorBridgeHelper;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.SceneID;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.tgpatask.TgpaTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The SDK as the host's TGPA init task starts it. */
@RunWith(RobolectricTestRunner.class)
public class MgpaEntryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void xidAndVendorChannelFromInit() throws Exception {
        MgpaSdk sdk = MgpaSdk.init(app);
        String xid = sdk.getDataFromTGPA("XID", "");
        assertEquals(64, xid.length());
        assertEquals(xid, sdk.getDataFromTGPA("XID", ""));
        assertEquals("", sdk.getDataFromTGPA("other", ""));
        // No channel configured, so the search finishes at once without a vendor
        assertTrue(VendorBridgeHelper.isVendorReady());
        assertEquals(VendorBridgeType.NONE, VendorBridgeHelper.getCurrentVendorType());
        assertEquals("", sdk.getDataFromTGPA("UniqueId", ""));
        // The OpenID starts the TGPA task SDK on the cloud-config domain: it fetches its cloud control and reports init
        TgpaTestSupport.reset();
        AppConfigManager2.INSTANCE.setDomain("https://" + TgpaTestSupport.host());
        try {
            sdk.updateGameInfo("OpenID", "open-1");
            assertTrue(TgpaTestSupport.await("/cloudctrl/cloud_ctrl", 5000).body.contains("&open_id=open-1"));
            assertNotNull(TgpaTestSupport.awaitReport("init", 5000));
        } finally {
            AppConfigManager2.INSTANCE.setDomain(null);
            TgpaTestSupport.reset();
        }
        sdk.updateGameInfo(KogKey.SCENE.getKey(), 6);
        assertEquals("6", DataRecorder.currentSceneId);
    }

    @Test
    public void idsRefusedWhenCloudSwitchesThemOff() {
        MgpaSdk sdk = MgpaSdk.init(app);
        // the SDK starts once per process: its prefs are those of the context of the first init (an earlier test's app)
        com.belmeno.mgpa.toolkit.util.AppUtil.getAppContext().getSharedPreferences("TGPA_sp", 0).edit().clear().commit();
        DataRecorder.FeatureStatus.safeUniqueIdReport = false;
        try {
            assertEquals("-13", sdk.getDataFromTGPA("XID", ""));
        } finally {
            DataRecorder.FeatureStatus.safeUniqueIdReport = true;
        }
    }

    @Test
    public void localConfigFileNamesTheDomain() throws Exception {
        MgpaSdk.init(app);
        try (FileWriter w = new FileWriter(new File(com.belmeno.mgpa.toolkit.util.SdkUtil.getCacheDir(), ".tgpaconfig"))) {
            w.write("{\"version\":\"2\",\"app\":{\"domain\":\"http://127.0.0.1:1\",\"logLevel\":1}}");
        }
        assertTrue(LocalConfigManager.INSTANCE.loadConfigFile());
        assertEquals("http://127.0.0.1:1", LocalConfigManager.INSTANCE.getDomain());
        assertTrue(LocalConfigManager.INSTANCE.isConfigFresh());
        new File(com.belmeno.mgpa.toolkit.util.SdkUtil.getCacheDir(), ".tgpaconfig").delete();
        assertTrue(LocalConfigManager.INSTANCE.loadConfigFile() == false);
        assertNotNull(SdkConfig.INSTANCE.getConfigValue());
    }

    @Test
    public void mainSceneFetchesCloudConfigFromTheConfiguredDomain() throws Exception {
        MgpaSdk.init(app);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = ("{\"switch\":{\"inputKey\":true,\"gameAdaption\":true},"
                + "\"threadAffinity\":{\"lightThreadCpus\":[1],\"threadCpus\":[2,3],\"cpuCount\":4}}")
                .getBytes(StandardCharsets.UTF_8);
        server.createContext("/config", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            AppConfigManager2.INSTANCE.setDomain("http://127.0.0.1:" + server.getAddress().getPort());
            SceneCloudConfigListener.lastRequestTime = 0;
            AppConfigManager.getInstance().cloudConfig = null;
            new SceneCloudConfigListener().onStringData(KogKey.SCENE.getKey(), SceneID.MAIN_UI.getSceneID());
            long end = System.currentTimeMillis() + 5000;
            while (AppConfigManager.getInstance().cloudConfig == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertNotNull(AppConfigManager.getInstance().cloudConfig);
            assertEquals(4, AppConfigManager.getInstance().cloudConfig.threadAffinity.cpuCount);
            assertTrue(DataRecorder.FeatureStatus.inputKey);
            // The switch is open but the self-adaption module is absent: logged only
            assertTrue(com.belmeno.mgpa.function.GameAdaptionHelper.isFuncOpen());
            com.belmeno.mgpa.function.GameAdaptionHelper.checkAndStart();
            assertTrue(new File(com.belmeno.mgpa.toolkit.util.SdkUtil.getCacheDir(), ".tgpacloud").exists());
        } finally {
            server.stop(0);
            AppConfigManager2.INSTANCE.setDomain(null);
            DataRecorder.FeatureStatus.inputKey = false;
        }
    }
}
