/* Sends PixUI view results to the JS core on the "MSDKPxView" channel. */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.util.HashMap;

final class MSDKPxViewAdapterHelper {
    private MSDKPxViewAdapterHelper() {}

    static void onPxViewCallback(String method, String playID, int playerID, int code, String message) {
        HashMap<String, String> data = new HashMap<>();
        data.put("method", method);
        data.put("viewID", String.valueOf(playerID));
        data.put("code", String.valueOf(code));
        data.put("message", message);
        MSDKPIXMessageUtils.sendMsgToJs(playID, "MSDKPxView", data);
    }
}
