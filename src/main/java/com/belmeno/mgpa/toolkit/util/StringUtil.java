/*
 * Emptiness and JSON checks for strings read from files and the cloud.
 */
package com.belmeno.mgpa.toolkit.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** True for null, empty or blank text. */
    public static boolean isEmptyChar(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    /** Whether the text parses as a JSON object or array. */
    public static boolean isJSONValid(String s) {
        if (s == null) {
            return false;
        }
        try {
            new JSONObject(s);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(s);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }
}
