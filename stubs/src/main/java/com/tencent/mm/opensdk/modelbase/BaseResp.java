// Stand-in for the WeChat OpenSDK response class.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public class BaseResp {
    public int errCode;
    private int type;

    public int getType() {
        return type;
    }

    public void fromBundle(Bundle bundle) {
        type = bundle.getInt("wx_command");
        errCode = bundle.getInt("wx_err_code");
    }
}
