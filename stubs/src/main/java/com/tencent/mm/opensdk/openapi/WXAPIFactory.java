// Stand-in for the WeChat OpenSDK factory: decodes WeChat's callback intents into requests/responses,
// and hands requests to the WeChat app (package com.tencent.mm) as the extras of the intent that starts it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

public final class WXAPIFactory {
    static final String WECHAT = "com.tencent.mm";

    private WXAPIFactory() {}

    /** The intent's "wx_command" picks: 4 is a launch from WeChat (onReq), others a response. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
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
            }

            /** False when WeChat is not installed. */
            @Override
            public boolean sendReq(BaseReq req) {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                Bundle extras = new Bundle();
                req.toBundle(extras);
                extras.putString("wx_app_id", appId);
                context.startActivity(new Intent(Intent.ACTION_MAIN).setPackage(WECHAT).putExtras(extras)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
        };
    }
}
