package com.belmeno.tgpatask.transceivertool.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class StringUtil {

    /** True when the text is a JSON object or array. */
    public static boolean isJSONValid(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            try {
                new JSONArray(text);
                return true;
            } catch (Exception e2) {
                return false;
            }
        }
    }
}
