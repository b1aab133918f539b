// Stand-in for the TPNS/XG push SDK (com.tencent.android.tpush.XGPushRegisterResult): a push registration result, read from the broadcast.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushRegisterResult {
    public final String token;
    public final String account;

    public XGPushRegisterResult(Intent intent) {
        token = intent.getStringExtra("token");
        account = intent.getStringExtra("account");
    }
}
