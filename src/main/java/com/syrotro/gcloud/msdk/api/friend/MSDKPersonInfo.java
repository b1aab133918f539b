/*
 * Holds a user's profile fields, each bound to a JSON key through JsonProp and filled by the
 * JsonSerializable constructors from a JSON string or object.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPersonInfo extends JsonSerializable {

    @JsonProp("openid")
    public String openid;
    @JsonProp("userName")
    public String userName;
    /**
     * Stored as an int code, and the no-argument constructor leaves it at 0.
     */
    @JsonProp("gender")
    public int gender;
    @JsonProp("pictureUrl")
    public String pictureUrl;
    @JsonProp("country")
    public String country;
    @JsonProp("province")
    public String province;
    @JsonProp("city")
    public String city;
    @JsonProp("language")
    public String language;

    @Override
    public String toString() {
        // String fields print in single quotes, with null shown as 'null', while gender prints
        // bare as a number.
        return "MSDKPersonInfo{" +
                "openid='" + openid + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", language='" + language + '\'' +
                '}';
    }

    public MSDKPersonInfo() {

    }

    public MSDKPersonInfo(String json) throws JSONException {
        super(json);
    }

    public MSDKPersonInfo(JSONObject o) {
        super(o);
    }

}
