/*
 * Holds the first and init startup values read from JSON. Both are 1 after construction and
 * whenever parse finds the key absent.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

public class StartupConfig {
    public int first;
    public int init;

    private static final String deviceTokenKey = CloudConstants.APP_PREFIX + "_deviceToken";

    public StartupConfig() {
        first = 1;
        init = 1;
    }

    public boolean parse(JSONObject json) {
        // Null input leaves both values unchanged.
        if (json == null)
            return false;
        try {
            first = json.optInt("first", 1);
            init = json.optInt("init", 1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
