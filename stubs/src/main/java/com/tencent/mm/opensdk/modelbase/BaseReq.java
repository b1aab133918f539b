// Stand-in for the WeChat OpenSDK request base class.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("wx_transaction");
    }

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_command", getType());
        bundle.putString("wx_transaction", transaction);
    }
}
