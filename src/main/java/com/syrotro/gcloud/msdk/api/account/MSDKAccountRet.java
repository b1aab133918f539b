/*
 * Carries the result of an account operation: the status inherited from MSDKRet plus channel,
 * user, token and registration details. Each field is bound to a JSON key through JsonProp. Every
 * constructor only forwards its arguments to the matching MSDKRet constructor, so any parsing done
 * by the string and JSON constructors happens there.
 */
package com.syrotro.gcloud.msdk.api.account;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKAccountRet extends MSDKRet {
    /**
     * Keys can differ from field names, for example "user_name" fills username and "seq" fills
     * seqID.
     */
    @JsonProp("channelid")
    public int channelID;
    @JsonProp("channel")
    public String channel;
    @JsonProp("seq")
    public String seqID;
    @JsonProp("user_name")
    public String username;
    @JsonProp("uid")
    public String uid;
    @JsonProp("token")
    public String token;
    @JsonProp("expiretime")
    public String expiretime;

    /**
     * These registration flags and verifyCodeExpireTime are ints, while expiretime above is kept
     * as a string.
     */
    @JsonProp("isRegister")
    public int isRegister;
    @JsonProp("isSetPassword")
    public int isSetPassword;
    @JsonProp("isReceiveEmail")
    public int isReceiveEmail;
    @JsonProp("verifyCodeExpireTime")
    public int verifyCodeExpireTime;

    public MSDKAccountRet() {
        super();
    }

    @Override
    public String toString() {
        return "MSDKAccountRet{" +
                "channelID='" + channelID + '\'' +
                ", channel='" + channel + '\'' +
                ", seqID=" + seqID +
                ", username=" + username +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", expiretime=" + expiretime+
                ", isRegister='" + isRegister +'\'' +
                ", isSetPassword='" + isSetPassword+ '\'' +
                ", isReceiveEmail='" + isReceiveEmail+ '\'' +
                ", verifyCodeExpireTime='" + verifyCodeExpireTime+ '\'' +
                '}';
    }

    public MSDKAccountRet(int code, int platResult, int extraCode, String detailMessage) {
        super(code, platResult, extraCode, detailMessage);
    }

    /**
     * Passes on the JSONException declared by the superclass constructor it calls.
     */
    public MSDKAccountRet(String s) throws JSONException {
        super(s);
    }

    public MSDKAccountRet(JSONObject jsonObject) {
        super(jsonObject);
    }

    public MSDKAccountRet(int i, int i2) {
        super(i, i2);
    }

    public MSDKAccountRet(int i, int i2, int i3) {
        super(i, i2, i3);
    }


    public MSDKAccountRet(int i, int i2, String str, int i3, String str2) {
        super(i, i2, str, i3, str2);
    }

}
