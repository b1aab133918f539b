// Stand-in for the WeChat OpenSDK response class.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public class BaseResp {
    public int errCode;
    public String errStr;
    private int type;

    public int getType() {
        return type;
    }

    public void fromBundle(Bundle bundle) {
        type = bundle.getInt("_wxapi_command_type");
        errCode = bundle.getInt("_wxapi_baseresp_errcode");
        errStr = bundle.getString("_wxapi_baseresp_errstr");
    }
}
