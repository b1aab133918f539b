/*
 * Carries a nearby-people result: the MSDKRet outcome plus a list of MSDKLBSPersonInfo entries and
 * an isLost string. Each of its many constructors forwards its arguments unchanged to the matching
 * MSDKRet constructor, so result codes and messages are set there, while the two data fields stay
 * null until filled from JSON or assigned.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLBSRelationRet extends MSDKRet {
    @JsonList("MSDKLBSPersonInfo")
    @JsonProp("personList")
    public ArrayList<MSDKLBSPersonInfo> personList;
    /**
     * isLost is held as a string, not a boolean, so callers compare its text.
     */
    @JsonProp("isLost")
    public String isLost;

    public MSDKLBSRelationRet() {
    }

    public MSDKLBSRelationRet(String json) throws JSONException {
        super(json);
    }

    public MSDKLBSRelationRet(JSONObject json){
        super(json);
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    /**
     * The only constructor that takes both retMsg and thirdMsg explicitly; the others leave
     * message handling to MSDKRet.
     */
    public MSDKLBSRelationRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, retMsg, thirdCode, thirdMsg);
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKLBSRelationRet(int retCode) {
        super(retCode);
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode, thirdCode);
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode, String retMsg) {
        super(methodNameID, retCode, retMsg);
    }

    @Override
    public String toString() {
        return "MSDKLBSRelationRet{" +
                "is_lost=" + isLost +
                '\''+
                ", personList=" + personList +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
