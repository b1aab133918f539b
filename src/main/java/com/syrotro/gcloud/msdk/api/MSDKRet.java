/*
 * The common part of every MSDK result: which API answered (methodNameID), its code and message,
 * the channel's own code and message, and extra JSON. Filled from the core's JSON reply or built
 * from codes.
 */
package com.syrotro.gcloud.msdk.api;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKRet extends JsonSerializable {
    @JsonProp("method_id")
    public int methodNameID;
    @JsonProp("ret")
    public int retCode;
    @JsonProp("msg")
    public String retMsg;
    @JsonProp("third_code")
    public int thirdCode;
    @JsonProp("third_msg")
    public String thirdMsg;
    @JsonProp("extra_json")
    public String extraJson;

    public MSDKRet() {}

    public MSDKRet(JSONObject jo) {
        super(jo);
    }

    public MSDKRet(String jsonString) throws JSONException {
        super(jsonString);
    }

    public MSDKRet(int retCode) {
        this.retCode = retCode;
    }

    public MSDKRet(int methodNameID, int retCode) {
        this.methodNameID = methodNameID;
        this.retCode = retCode;
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode) {
        this(methodNameID, retCode);
        this.thirdCode = thirdCode;
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg) {
        this(methodNameID, retCode);
        this.retMsg = retMsg;
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode, thirdCode);
        this.thirdMsg = thirdMsg;
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode, thirdCode, thirdMsg);
        this.retMsg = retMsg;
    }
}
