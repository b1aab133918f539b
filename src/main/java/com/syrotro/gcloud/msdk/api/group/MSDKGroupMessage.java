/*
 * Carries one group message as a JSON-mapped object: integer keys type and actionReport sit
 * alongside text fields for description, link, title and pass-through JSON, and JsonSerializable
 * fills them from a string or a JSONObject.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKGroupMessage extends JsonSerializable {
    /**
     * As primitives, type and actionReport read 0 on an object built with the no-arg constructor,
     * never null.
     */
    @JsonProp("type")
    public int type;
    @JsonProp("actionReport")
    public int actionReport;
    @JsonProp("desc")
    public String desc;
    @JsonProp("link")
    public String link;
    /**
     * 透传扩展字段
     */
    @JsonProp("extraJson")
    public String extraJson;
    @JsonProp("title")
    public String title;

    public MSDKGroupMessage() {
    }

    public MSDKGroupMessage(String json) throws JSONException {
        super(json);
    }

    public MSDKGroupMessage(JSONObject json){
        super(json);
    }

    @Override
    public String toString() {
        return "MSDKGroupMessage{" +
            "type='" + type + '\'' +
            ", actionReport='" + actionReport + '\'' +
            ", desc='" + desc + '\'' +
            ", link='" + link + '\'' +
            ", extraJson='" + extraJson + '\'' +
            '}';
    }
}
