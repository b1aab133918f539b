/*
 * Holds the data a location plugin returns, together with the MSDKRet outcome: coordinates as
 * doubles, an attribute string, cell and Wi-Fi data kept as raw strings, and a seqID. Unlike most
 * sibling classes it also offers a code-only constructor that delegates to MSDKRet.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLBSLocationPluginInfo extends MSDKRet {
    @JsonProp("longitude")
    public double longitude;
    @JsonProp("latitude")
    public double latitude;
    @JsonProp("attribute")
    public String attribute;
    /**
     * 基站数据
     */
    @JsonProp("cells")
    public String cells;
    /**
     * wifi数据
     */
    @JsonProp("wifis")
    public String wifis;
    @JsonProp("seqID")
    public String seqID;

    public MSDKLBSLocationPluginInfo() {
    }

    /**
     * Builds a result carrying only the outcome code; the coordinates stay 0.0 and the strings
     * stay null.
     */
    public MSDKLBSLocationPluginInfo(int retCode) {
        super(retCode);
    }

    public MSDKLBSLocationPluginInfo(String json) throws JSONException {
        super(json);
    }

    public MSDKLBSLocationPluginInfo(JSONObject json){
        super(json);
    }

    @Override
    public String toString() {
        return "MSDKLBSLocationPluginRet{" +
            "longitude=" + longitude +
            ", latitude='" + latitude + '\'' +
            ", methodNameID=" + methodNameID +
            ", retCode=" + retCode +
            ", retMsg='" + retMsg + '\'' +
            ", thirdCode=" + thirdCode +
            ", thirdMsg='" + thirdMsg + '\'' +
            ", extraJson='" + extraJson + '\'' +
            ", seqID='" + seqID + '\'' +
            ", cells='" + cells + '\'' +
            ", wifis='" + wifis + '\'' +
            '}';
    }
}
