package com.tencent.gcloud.gpm.cloudcontrol;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;

/** GEM strategy: GEM takes part in scenes and settings only, not in the APM-only calls. */
public class GemCCStrategy extends CCStrategyTemplate {
    public GemCCStrategy() {
        for (String f : new String[]{"TAG_FUNC", "EXT_TAG_FUNC", "POST_STEP_EVENT", "POST_EVENT", "SAVE_FPS", "DEF_DCLS",
                "CHECK_DECLS_BY_QCC", "CHECK_DECLS_BY_QCC_SYNC", "POST_TRACK_STATE", "POST_NETWORK_LATENCY", "DETECH_IN_TIMEOUT"}) {
            setFeature(f, false);
        }
    }
}
