/*
 * Holds vendor settings parsed from a cloud JSON object: the permission code, the game flags and
 * the thermal update interval that initVendorBridge applies.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

public class VendorConfig {

    private static final String vendorConfigKey = CloudConstants.APP_PREFIX + "_vendorConfig";

    /**
     * Static, so the last parsed object is shared by every instance.
     */
    private static JSONObject cachedJson = null;

    public static JSONObject getCachedJson() {
        return cachedJson;
    }

    private String permissionCode = null;

    private String gameFlags = null;

    public int thermalUpdateInterval = 5 * 1000;

    public VendorConfig() {}

    public String getGameFlags() {
        return gameFlags;
    }

    public String getPermissionCode() {
        return permissionCode;
    }

    public boolean parseConfig(JSONObject vendorConfig) {
        if (vendorConfig == null) {
            return false;
        }

        cachedJson = vendorConfig;

        // optString returns an empty string for a missing key, and a missing interval falls back
        // to 5000 ms.
        permissionCode = vendorConfig.optString("permissionCode");
        gameFlags = vendorConfig.optString("gameFlags");
        thermalUpdateInterval = vendorConfig.optInt("thermalUpdateInterval", 5 * 1000);
        return true;
    }
}
