/*
 * Script hot update: the parameters (FaaS host and game id from MSDKConfig.ini, module name and
 * asset URI) go as JSON to the hot-update VM, which answers the URI of the newer script or "".
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;

import org.json.JSONException;
import org.json.JSONObject;

public final class MSDKPIXHotUpdateManager {
    private static String host = "";
    private static int gameId;
    private static MSDKPxVmWrapper hotUpdateVM;

    private MSDKPIXHotUpdateManager() {}

    public static void initParams() {
        host = MSDKPIXINI.getFaasHost();
        try {
            gameId = MSDKPIXINI.getGameID();
        } catch (NumberFormatException e) {
            MSDKLog.e("", "MSDK_GAME_ID is not a number: " + e.getMessage());
        }
    }

    public static String getHotUpdateParams(String name, String module, String uri) throws JSONException {
        return new JSONObject().put("host", host).put("gameId", gameId).put("name", name)
                .put("module", module).put("uri", uri).toString();
    }

    /** The hot-update VM's answer to params within timeout ms. */
    public static synchronized String HotUpdate(String params, int timeout) {
        MSDKPxVmWrapper vm = getHotUpdateVM();
        return vm.SendMessage(params, vm.VmId(), timeout);
    }

    public static synchronized MSDKPxVmWrapper getHotUpdateVM() {
        if (hotUpdateVM == null) {
            hotUpdateVM = new MSDKPxVmWrapper();
            hotUpdateVM.Init(false, 0);
        }
        return hotUpdateVM;
    }
}
