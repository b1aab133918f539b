// Stand-in for the WeChat OpenSDK factory: decodes WeChat's callback intents into requests/responses.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

public final class WXAPIFactory {
    private WXAPIFactory() {}

    /** The intent's "wx_command" picks: 4 is a launch from WeChat (onReq), others a response. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return (intent, handler) -> {
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey("wx_command")) return false;
            if (extras.getInt("wx_command") == ShowMessageFromWX.Req.TYPE) {
                ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
                req.fromBundle(extras);
                handler.onReq(req);
            } else {
                BaseResp resp = new BaseResp();
                resp.fromBundle(extras);
                handler.onResp(resp);
            }
            return true;
        };
    }
}
