/* One argument of a cross-module call: its type and value, written as {"type":id,"value":v}. */
package com.syrotro.gcloud.msdk.api.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKArgument {
    public final MSDKArgumentType type;
    public final Object value;

    public MSDKArgument(MSDKArgumentType type, Object value) {
        this.type = type;
        this.value = value;
    }

    public String toJsonString() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type.id);
            jo.put("value", value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
