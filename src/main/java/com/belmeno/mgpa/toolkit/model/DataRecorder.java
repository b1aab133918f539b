/*
 * Process-wide SDK state: the current scene, game data cached until a vendor bridge is ready,
 * feature switches from the cloud config and values read once from the ROM.
 */
package com.belmeno.mgpa.toolkit.model;

import java.util.concurrent.ConcurrentHashMap;

public final class DataRecorder {
    /** Switches the cloud config sets ("switch" object); ids are reported unless it says otherwise. */
    public static final class FeatureStatus {
        public static volatile boolean inputKey;
        public static volatile boolean foldScreen;
        public static volatile boolean localWifiOptimize;
        public static volatile boolean wifiUpLinkOptimize;
        public static volatile boolean netSmartSelect;
        public static volatile boolean uniqueIdReport = true;
        public static volatile boolean safeUniqueIdReport = true;
        public static volatile boolean debugIdReport;
        public static volatile boolean scene = true;
        public static volatile boolean thread;
        public static volatile boolean lightThread;
        public static volatile boolean userCount;
        public static volatile boolean netLatency;
        public static volatile boolean cpuApply;
        public static volatile boolean gpuApply;
        public static volatile boolean sceneTransform;
        public static volatile boolean bgPreDownload;
    }

    public static volatile String currentSceneId = "";
    public static volatile String currentTransformSceneID;
    /** Game data received before the vendor bridge was ready; null once it has been resent. */
    public static volatile ConcurrentHashMap<Object, String> mGameDataCacheMap = new ConcurrentHashMap<>();
    private static volatile String threadMatchRules;
    private static volatile String romVersion;
    private static volatile String swVersion;

    public static void saveDataInMap(Object key, String value) {
        ConcurrentHashMap<Object, String> cache = mGameDataCacheMap;
        if (cache != null && key != null && value != null) {
            cache.put(key, value);
        }
    }

    public static void setCurrentSceneId(String id) {
        currentSceneId = id;
    }

    public static void setCurrentTransformSceneID(String id) {
        currentTransformSceneID = id;
    }

    public static String getThreadMatchRules() {
        return threadMatchRules;
    }

    public static void setThreadMatchRules(String rules) {
        threadMatchRules = rules;
    }

    public static String getRomVersion() {
        return romVersion;
    }

    public static void setRomVersion(String v) {
        romVersion = v;
    }

    public static String getSwVersion() {
        return swVersion;
    }

    public static void setSwVersion(String v) {
        swVersion = v;
    }

    public static boolean isUniqueIdReportOpen() {
        return FeatureStatus.uniqueIdReport;
    }

    public static boolean isSafeUniqueIdReportOpen() {
        return FeatureStatus.safeUniqueIdReport;
    }

    public static boolean isDebugIdReportOpen() {
        return FeatureStatus.debugIdReport;
    }

    public static boolean isSceneFuncOpen() {
        return FeatureStatus.scene;
    }

    public static boolean isThreadFuncOpen() {
        return FeatureStatus.thread;
    }

    public static boolean isLightThreadFuncOpen() {
        return FeatureStatus.lightThread;
    }

    public static boolean isUserCountFuncOpen() {
        return FeatureStatus.userCount;
    }

    public static boolean isNetLatencyFuncOpen() {
        return FeatureStatus.netLatency;
    }

    public static boolean isCpuApplyFuncOpen() {
        return FeatureStatus.cpuApply;
    }

    public static boolean isGpuApplyFuncOpen() {
        return FeatureStatus.gpuApply;
    }

    public static boolean isSceneTransformOpen() {
        return FeatureStatus.sceneTransform;
    }

    public static boolean isBgPreDownloadFuncOpen() {
        return FeatureStatus.bgPreDownload;
    }
}
