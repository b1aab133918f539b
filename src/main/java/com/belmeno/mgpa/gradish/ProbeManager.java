package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

/** Holds the probe part of the cloud config; the probe runs only while it is enabled. */
public final class ProbeManager {
    private static final ProbeManager INSTANCE = new ProbeManager();
    private volatile ProbeConfig probeConfig;
    private volatile boolean enabled;

    public static ProbeManager getInstance() {
        return INSTANCE;
    }

    public void update(JSONObject probe) {
        enabled = probe != null && probe.optBoolean("enable", false);
        probeConfig = probe == null ? null : new ProbeConfig(probe);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ProbeConfig getProbeConfig() {
        return probeConfig;
    }
}
