/*
 * Holds the outcome of a login call: the inherited MSDKRet return codes plus the account, token
 * and channel data. Each field is bound through JsonProp to a snake_case JSON key that often
 * differs from the field name.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: MSDKLoginRet 登录返回类
 */
public class MSDKLoginRet extends MSDKRet {
    /**
     * Includes the token value, but leaves out bindList, the confirm code fields, channelOpenID,
     * seqID, healthGameExt and the inherited return codes.
     */
    @Override
    public String toString() {
        return "MSDKLoginRet{" +
                "openID='" + openID + '\'' +
                ", token='" + token + '\'' +
                ", tokenExpire=" + tokenExpire +
                ", firstLogin=" + firstLogin +
                ", regChannelDis='" + regChannelDis + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", birthdate='" + birthdate + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", pf='" + pf + '\'' +
                ", pfKey='" + pfKey + '\'' +
                ", realNameAuth=" + realNameAuth +
                ", channelID=" + channelID +
                ", channel='" + channel + '\'' +
                ", channelInfo='" + channelInfo + '\'' +
                '}';
    }

    @JsonProp("openid")
    public String openID;   //openid
    @JsonProp("token")
    public String token;    //token

    /**
     * Holds the numeric value from "token_expire_time" as received, with no conversion in this
     * class.
     */
    @JsonProp("token_expire_time")
    public long tokenExpire;//token失效时间

    /**
     * Kept as an int flag, not a boolean, as it comes from "first".
     */
    @JsonProp("first")
    public int firstLogin;  //first 是否第一次注册

    @JsonProp("reg_channel_dis")
    public String regChannelDis;//注册渠道

    @JsonProp("user_name")
    public String userName; //user_name用户名

    @JsonProp("gender")
    public int gender;      //gender 性别

    @JsonProp("birthdate")
    public String birthdate;//birthdate 生日

    @JsonProp("picture_url")
    public String pictureUrl;//picture_url 头像

    @JsonProp("pf")
    public String pf;       //pf pf参数

    @JsonProp("pf_key")
    public String pfKey;    //pf_key pfKey参数

    /**
     * The key "need_name_auth" fills a field with a different name, realNameAuth.
     */
    @JsonProp("need_name_auth")
    public boolean realNameAuth;//需要实名认证

    @JsonProp("bind_list")
    public String bindList;//绑定列表

    @JsonProp("confirm_code")
    public String confirmCode; //确认码

    @JsonProp("confirm_code_expireTime")
    public long confirmCodeExpireTime; //确认码的失效时间

    /**
     * The JSON key "uid" fills channelOpenID, and "channelid" fills channelID below.
     */
    @JsonProp("uid")
    public String channelOpenID; //渠道唯一标识

    @JsonProp("channelid")
    public int channelID; //渠道id

    @JsonProp("seq")
    public String seqID;//请求id

    @JsonProp("channel")
    public String channel;//渠道

    @JsonProp("channel_info")
    public String channelInfo;//渠道扩展信息

    @JsonProp("health_game_ext")
    public String healthGameExt; //防沉迷扩展

    public MSDKLoginRet() {
    }

    /**
     * These code-only constructors forward to MSDKRet and leave every login field at its default,
     * for replies that carry no account data.
     */
    public MSDKLoginRet(int methodNameID, int retCode) {
        super(methodNameID,retCode);
    }

    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode,thirdCode);
    }
    public MSDKLoginRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, retMsg,thirdCode, thirdMsg);
    }
    public MSDKLoginRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode,thirdCode, thirdMsg);
    }

    /**
     * Field filling from JSON is done by MSDKRet, which receives either a parsed object or raw
     * text; the text form may throw JSONException.
     */
    public MSDKLoginRet(JSONObject jRet) {
        super(jRet);
    }
    public MSDKLoginRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

}
