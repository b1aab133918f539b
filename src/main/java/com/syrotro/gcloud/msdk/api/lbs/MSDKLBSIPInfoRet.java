/*
 * Reports an IP-based location result: the MSDKRet outcome fields plus country, province and city,
 * each as a name and a numeric code, a timestamp and the isByHeader flag. The JSON keys for the
 * codes end in _no while the Java fields end in Code, so renaming a field must keep its @JsonProp
 * value.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLBSIPInfoRet extends MSDKRet {
    @JsonProp("country")
    public String country;
    /**
     * Held as an int, so a missing code reads 0 on an object from the no-arg constructor.
     */
    @JsonProp("country_no")
    public int countryCode;
    @JsonProp("province")
    public String province;
    @JsonProp("province_no")
    public int provinceCode;
    @JsonProp("city")
    public String city;
    @JsonProp("city_no")
    public int cityCode;
    @JsonProp("timestamp")
    public long timestamp;
    /**
     * A boolean key, so an object from the no-arg constructor reads false.
     */
    @JsonProp("isByHeader")
    public boolean isByHeader;

    public MSDKLBSIPInfoRet() {
    }

    public MSDKLBSIPInfoRet(String json) throws JSONException {
        super(json);
    }

    public MSDKLBSIPInfoRet(JSONObject json){
        super(json);
    }

    @Override
    public String toString() {
        return "MSDKLBSIPInfoRet{" +
                "country='" + country + '\'' +
                "countryCode='" + countryCode + '\''+
                "province='" + province + '\''+
                "provinceCode='" + provinceCode + '\''+
                "city='" + city + '\''+
                "cityCode='" + cityCode + "\'" +
                "timestamp='" + timestamp + '\'' +
                ", isByHeader=" + isByHeader +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
