/*
 * Holds one group's data as a JSON-mapped object, where each @JsonProp names the key a public
 * field is read from and written to. The constructors either leave every field null or pass a JSON
 * string or object to JsonSerializable to fill the fields, and toString prints all five fields
 * quoted for logging.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKGroupInfo extends JsonSerializable {
    @JsonProp("groupID")
    public String groupID;
    @JsonProp("groupName")
    public String groupName;
    @JsonProp("groupDesc")
    public String groupDesc;
    /**
     * 群内昵称
     */
    @JsonProp("nickNameInGroup")
    public String nickNameInGroup;
    /**
     * 透传扩展字段
     */
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKGroupInfo() {
    }

    /**
     * Parsing the text can throw JSONException, which reaches the caller; the JSONObject
     * constructor declares no exception.
     */
    public MSDKGroupInfo(String json) throws JSONException {
        super(json);
    }

    public MSDKGroupInfo(JSONObject json){
        super(json);
    }

    @Override
    public String toString() {
        return "MSDKGroupInfo{" +
            "groupID='" + groupID + '\'' +
            ", groupName='" + groupName + '\'' +
            ", groupDesc='" + groupDesc + '\'' +
            ", nickNameInGroup='" + nickNameInGroup + '\'' +
            ", extraJson='" + extraJson + '\'' +
            '}';
    }
}
