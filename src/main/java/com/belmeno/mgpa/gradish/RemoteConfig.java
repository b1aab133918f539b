package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

/** The "bilink" object of the cloud config. */
public final class RemoteConfig {
    static volatile JSONObject config;

    public static JSONObject getConfig() {
        return config;
    }
}
