package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

/** The "gameConfig" object of the cloud config, for the self-adaption module. */
public final class GameConfig {
    static volatile JSONObject configJson;

    public static JSONObject getConfigJson() {
        return configJson;
    }
}
