package com.belmeno.mgpa.foldscreen.cloud;

import com.belmeno.mgpa.gradish.FoldScreenCloudData;

import org.json.JSONObject;

/** Cloud fold settings; enabled means "use the legacy detector instead of window layout info". */
public final class FoldCloudConfig {
    public static final FoldCloudConfig config = new FoldCloudConfig();

    public boolean isEnabled() {
        JSONObject data = FoldScreenCloudData.getFoldScreenData();
        return data != null && data.optBoolean("legacyDetect", false);
    }
}
