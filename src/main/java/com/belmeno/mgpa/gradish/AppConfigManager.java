/*
 * The cloud configuration in force: filled by ConfigParser from the downloaded (or cached) cloud
 * JSON and read by every part of the SDK. Before any config arrives the defaults below apply and
 * cloudConfig is null.
 */
package com.belmeno.mgpa.gradish;

import java.util.HashMap;

public final class AppConfigManager {
    /** Maps a game scene id to the one vendors expect ("sceneTransform" object). */
    public static final class SceneTransform {
        public final HashMap<String, String> map = new HashMap<>();

        public String transform(String scene) {
            return map.get(scene);
        }
    }

    public static final class Config {
        public IntListConfig forwardFilter;
        public int threadScanIntervalMs = 5000;
        public VendorConfig vendorConfig;
        public ChannelControlConfig channelControl = new ChannelControlConfig();
        public String netLatencyOptScene;
        public LimitKeyFilter forbiddenRule;
        public SceneTransform sceneTransform;
        public RomVersionInfo romVersionInfo;
    }

    public static final class ThreadAffinity {
        public int[] lightThreadCpus;
        public int[] threadCpus;
        public int cpuCount;
    }

    public static final class CloudConfig {
        public ThreadAffinity threadAffinity;
    }

    public static final class FuncSwitch {
        public boolean thermalMonitorEnabled;
    }

    public static final class FuncConfig {
        public boolean gameAdaptionOpen;
    }

    public static final class FeatureConfig {
        public boolean isShareViaDual;
        public boolean isTurboRxEnable;
    }

    private static final AppConfigManager INSTANCE = new AppConfigManager();

    public final Config config = new Config();
    public volatile CloudConfig cloudConfig;
    public final FuncSwitch funcSwitch = new FuncSwitch();
    public final FuncConfig funcConfig = new FuncConfig();
    public final FeatureConfig featureConfig = new FeatureConfig();

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }
}
