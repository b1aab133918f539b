/*
 * Input-key settings from the cached cloud config's switch object: the vendor key ids passed to
 * the input module and the two device key codes mapped to the game keys 507 and 508.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeatureGate {
    public static final IntListConfig keyFilter = new IntListConfig();
    private static volatile int primaryKeyCode = -1;
    private static volatile int secondaryKeyCode = -1;

    public static int primaryKeyCode() {
        return primaryKeyCode;
    }

    public static int secondaryKeyCode() {
        return secondaryKeyCode;
    }

    public static void refreshLocalCloudData(JSONObject json) {
        if (json == null) {
            return;
        }
        keyFilter.parseIds(json.optJSONArray("keyFilter"));
        JSONArray codes = json.optJSONArray("keyCodes");
        if (codes != null && codes.length() >= 2) {
            primaryKeyCode = codes.optInt(0, -1);
            secondaryKeyCode = codes.optInt(1, -1);
        }
    }
}
