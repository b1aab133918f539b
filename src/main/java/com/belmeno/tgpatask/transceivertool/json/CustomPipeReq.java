package com.belmeno.tgpatask.transceivertool.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A JSON body made of the caller's parameters plus the SDK identity fields. */
public class CustomPipeReq {
    private final HashMap<String, String> param;

    public CustomPipeReq(HashMap<String, String> param) {
        this.param = param;
    }

    public String generatePostParam() {
        try {
            JSONObject obj = TaskReq.baseParam();
            if (param != null) {
                for (Map.Entry<String, String> e : param.entrySet()) {
                    obj.put(e.getKey(), e.getValue());
                }
            }
            return obj.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
