/* Sends a message to the JS core: {"seqID","module","data"} queued on the script VM. */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class MSDKPIXMessageUtils {
    private MSDKPIXMessageUtils() {}

    public static void sendMsgToJs(String seqID, String module, Map<String, String> data) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("seqID", seqID == null ? "" : seqID);
            msg.put("module", module);
            msg.put("data", data == null ? new JSONObject() : new JSONObject(data));
        } catch (JSONException e) {
            MSDKLog.e(seqID, "sendMsgToJs " + module + " failed: " + e.getMessage());
            return;
        }
        MSDKScriptVMManager.sendAsyncMessage(msg.toString());
    }
}
