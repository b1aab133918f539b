/*
 * Applies a cloud config JSON to the SDK (switches, vendor and thread settings, probe, feature
 * objects) and caches the text in cacheDir/.tgpacloud for the next start.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

public final class ConfigParser {
    public ResultCode parse(String data) {
        JSONObject json;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            LogUtil.error("cloud config is not json: " + e.getMessage());
            return ResultCode.VMP_PARSE_ERROR;
        }
        AppConfigManager manager = AppConfigManager.getInstance();
        JSONObject sw = json.optJSONObject("switch");
        if (sw != null) {
            DataRecorder.FeatureStatus.foldScreen = sw.optBoolean("foldScreenSupport");
            DataRecorder.FeatureStatus.inputKey = sw.optBoolean("inputKey");
            DataRecorder.FeatureStatus.localWifiOptimize = sw.optBoolean("localWifiOptimize");
            DataRecorder.FeatureStatus.wifiUpLinkOptimize = sw.optBoolean("wifiUpLinkOptimize");
            DataRecorder.FeatureStatus.netSmartSelect = sw.optBoolean("netSmartSelect");
            DataRecorder.FeatureStatus.uniqueIdReport = sw.optBoolean("uniqueId", true);
            DataRecorder.FeatureStatus.safeUniqueIdReport = sw.optBoolean("safeUniqueId", true);
            DataRecorder.FeatureStatus.debugIdReport = sw.optBoolean("debugId");
            DataRecorder.FeatureStatus.scene = sw.optBoolean("scene", true);
            DataRecorder.FeatureStatus.thread = sw.optBoolean("thread");
            DataRecorder.FeatureStatus.lightThread = sw.optBoolean("lightThread");
            DataRecorder.FeatureStatus.userCount = sw.optBoolean("userCount");
            DataRecorder.FeatureStatus.netLatency = sw.optBoolean("netLatency");
            DataRecorder.FeatureStatus.cpuApply = sw.optBoolean("cpuApply");
            DataRecorder.FeatureStatus.gpuApply = sw.optBoolean("gpuApply");
            DataRecorder.FeatureStatus.sceneTransform = sw.optBoolean("sceneTransform");
            DataRecorder.FeatureStatus.bgPreDownload = sw.optBoolean("bgPreDownload");
            manager.funcSwitch.thermalMonitorEnabled = sw.optBoolean("thermalMonitor");
            manager.funcConfig.gameAdaptionOpen = sw.optBoolean("gameAdaption");
            manager.featureConfig.isShareViaDual = sw.optBoolean("shareViaDual");
            manager.featureConfig.isTurboRxEnable = sw.optBoolean("turboRx");
            FeatureGate.refreshLocalCloudData(sw);
        }
        AppConfigManager.Config config = manager.config;
        VendorConfig vendorConfig = new VendorConfig();
        config.vendorConfig = vendorConfig.parseConfig(json.optJSONObject("vendorConfig")) ? vendorConfig : null;
        config.channelControl.parseChannelIds(json.optJSONArray("vendorChannelControl"));
        IntListConfig forward = new IntListConfig();
        config.forwardFilter = forward.parseIds(json.optJSONArray("forwardKeys")) ? forward : null;
        config.threadScanIntervalMs = json.optInt("threadScanInterval", config.threadScanIntervalMs);
        config.netLatencyOptScene = json.optString("netLatencyOptScene", null);
        LimitKeyFilter forbidden = new LimitKeyFilter();
        config.forbiddenRule = forbidden.parseRules(json.optJSONObject("forbiddenRule")) ? forbidden : null;
        JSONObject transform = json.optJSONObject("sceneTransform");
        if (transform != null) {
            AppConfigManager.SceneTransform st = new AppConfigManager.SceneTransform();
            for (Iterator<String> it = transform.keys(); it.hasNext(); ) {
                String k = it.next();
                st.map.put(k, transform.optString(k));
            }
            config.sceneTransform = st;
        }
        RomVersionInfo rom = new RomVersionInfo();
        config.romVersionInfo = rom.parse(json.optJSONObject("romVersion")) ? rom : null;
        AppConfigManager.CloudConfig cloud = new AppConfigManager.CloudConfig();
        JSONObject affinity = json.optJSONObject("threadAffinity");
        if (affinity != null) {
            AppConfigManager.ThreadAffinity ta = new AppConfigManager.ThreadAffinity();
            ta.lightThreadCpus = ints(affinity.optJSONArray("lightThreadCpus"));
            ta.threadCpus = ints(affinity.optJSONArray("threadCpus"));
            ta.cpuCount = affinity.optInt("cpuCount", Runtime.getRuntime().availableProcessors());
            cloud.threadAffinity = ta;
        }
        ProbeManager.getInstance().update(json.optJSONObject("probe"));
        GameConfig.configJson = json.optJSONObject("gameConfig");
        RemoteConfig.config = json.optJSONObject("bilink");
        FoldScreenCloudData.loadFoldScreenData(json);
        FileUtil.saveFile(SdkUtil.getCacheDir() + File.separator + CloudConstants.CLOUD_EXT, data);
        manager.cloudConfig = cloud;
        return ResultCode.VMP_SUCCESS;
    }

    private static int[] ints(JSONArray array) {
        int[] out = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optInt(i);
        }
        return out;
    }
}
