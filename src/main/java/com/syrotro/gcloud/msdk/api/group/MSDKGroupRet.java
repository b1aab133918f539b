/*
 * Extends the MSDKRet result with group fields, so one object reports both the outcome codes and
 * the group data. Besides the JSON constructors, it can be built from codes alone. Two of these
 * set retCode and retMsg directly instead of delegating to MSDKRet, taking the message from
 * IT.getRetMsg so callers pass only the number.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MSDK相关的ret结构。
 */
public class MSDKGroupRet extends MSDKRet {
    @JsonProp("extra")
    public String extra;
    @JsonProp("groupID")
    public String groupID;
    @JsonProp("memberOpenIds")
    public String memberOpenIds;
    @JsonProp("groupName")
    public String groupName;
    @JsonProp("groupOpenID")
    public String groupOpenID;
    @JsonList("MSDKGroupInfo")
    @JsonProp("groupInfo")
    public ArrayList<MSDKGroupInfo> groupInfo;
    /**
     * An int, so an object from a code-only constructor reports status 0 until it is assigned.
     */
    @JsonProp("status")
    public int status;

    public MSDKGroupRet() {
    }

    /**
     * 通过构造函数来设置Ret
     */
    public MSDKGroupRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    public MSDKGroupRet(String json) throws JSONException {
        super(json);
    }

    public MSDKGroupRet(JSONObject json){
        super(json);
    }

    /**
     * 直接通过retCode来初始化
     */
    public MSDKGroupRet(int retCode) {
        this.retCode = retCode;
        this.retMsg = IT.getRetMsg(retCode);
    }


    /**
     * Same as the single-code constructor, but it also records which method produced the result in
     * methodNameID.
     */
    public MSDKGroupRet(int methodId, int retCode) {
        this.retCode = retCode;
        this.retMsg = IT.getRetMsg(retCode);
        this.methodNameID = methodId;
    }

    @Override
    public String toString() {
        return "MSDKGroupRet{" +
            "retCode=" + retCode +
            ", retMsg='" + retMsg + '\'' +
            ", status=" + status +
            ", thirdCode=" + thirdCode +
            ", memberOpenIds='" + memberOpenIds + '\'' +
            ", thirdMsg='" + thirdMsg + '\'' +
            ", groupID='" + groupID + '\'' +
            ", extraJson='" + extraJson + '\'' +
            ", groupName='" + groupName + '\'' +
            ", extra='" + extra + '\'' +
            '}';
    }
}
