package com.tencent.gcloud.gpm.template;

import java.util.HashMap;
import java.util.Map;

/** Cloud-control strategy: which features a module (or the whole SDK) may use. */
public class CCStrategyTemplate {
    protected final Map<String, Boolean> mFeatures = new HashMap<String, Boolean>();

    /** A feature the strategy does not name is enabled. */
    public synchronized boolean isFeatureEnabled(String feature) {
        Boolean on = mFeatures.get(feature);
        return on == null || on;
    }

    protected synchronized void setFeature(String feature, boolean enabled) {
        mFeatures.put(feature, enabled);
    }
}
