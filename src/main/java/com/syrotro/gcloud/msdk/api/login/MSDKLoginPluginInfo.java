/*
 * Result object for login plugin calls: it keeps the return codes inherited from MSDKRet and adds
 * channel fields, each bound to a JSON key through JsonProp.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件信息类
 */
public class MSDKLoginPluginInfo extends MSDKRet {
    /**
     * Prints the inherited return and extra fields together with the channel fields, but leaves
     * out seqID.
     */
    @Override
    public String toString() {
        return "MSDKLoginPluginInfo{" +
                "channelID=" + channelID +
                ", channel='" + channel + '\'' +
                ", pluginData='" + pluginData + '\'' +
                ", channelOpenID='" + channelOpenID + '\'' +
                ", methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }

    //插件id
    @JsonProp("channelID")
    public int channelID;

    //插件名字
    @JsonProp("channel")
    public String channel;

    //插件数据
    @JsonProp("pluginData")
    public String pluginData;

    //唯一id
    @JsonProp("channelOpenID")
    public String channelOpenID;

    //序列号
    @JsonProp("seqID")
    public String seqID;
    public MSDKLoginPluginInfo() {
    }
    /**
     * Only methodNameID is set; every other field keeps its Java default.
     */
    public MSDKLoginPluginInfo(int methodNameID) {
        this.methodNameID = methodNameID;
    }

    /**
     * Both JSON constructors leave field filling entirely to MSDKRet.
     */
    public MSDKLoginPluginInfo(JSONObject jRet) {
        super(jRet);
    }

    public MSDKLoginPluginInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }
}
