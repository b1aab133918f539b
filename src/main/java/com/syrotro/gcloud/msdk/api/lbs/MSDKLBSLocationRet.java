/*
 * Returns a longitude and latitude result on top of the MSDKRet outcome fields. It has no
 * constructor that takes a JSON string or object; every constructor forwards only codes to
 * MSDKRet, and the two coordinates are then assigned directly.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

public class MSDKLBSLocationRet extends MSDKRet {
    @JsonProp("longitude")
    public double longitude;
    @JsonProp("latitude")
    public double latitude;

    public MSDKLBSLocationRet() {
    }

    public MSDKLBSLocationRet(int retCode) {
        super(retCode);
    }

    public MSDKLBSLocationRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKLBSLocationRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode, thirdCode);
    }

    @Override
    public String toString() {
        return "{" +
            "longitude='" + longitude + '\'' +
            ", latitude='" + latitude + '\'' +
            ", retCode='" + retCode + '\'' +
            ", retMsg='" + retMsg + '\'' +
            ", thirdCode='" + thirdCode + '\'' +
            ", thirdMsg='" + thirdMsg + '\'' +
            ", extraJson='" + extraJson + '\'' +
            '}';
    }
}
