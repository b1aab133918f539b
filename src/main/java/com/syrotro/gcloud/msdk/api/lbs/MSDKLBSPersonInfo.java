/*
 * Extends MSDKPersonInfo with nearby-search data: a distance, an isFriend flag held as an int, and
 * a timestamp. The JSON constructors pass straight to MSDKPersonInfo, and toString prints the
 * inherited profile fields before the three added here.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.friend.MSDKPersonInfo;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLBSPersonInfo extends MSDKPersonInfo {
    @JsonProp("distance")
    public double distance;
    /**
     * isFriend is an int, not a boolean, so it keeps whatever number the JSON carries.
     */
    @JsonProp("isFriend")
    public int isFriend;
    @JsonProp("timestamp")
    public long timestamp;

    public MSDKLBSPersonInfo() {
    }

    public MSDKLBSPersonInfo(String json) throws JSONException {
        super(json);
    }

    public MSDKLBSPersonInfo(JSONObject json){
        super(json);
    }

    @Override
    public String toString() {
        return "{" +
                "openid='" + openid + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", language='" + language + '\'' +
                ", distance='" + distance + '\'' +
                ", isFriend='" + isFriend + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
