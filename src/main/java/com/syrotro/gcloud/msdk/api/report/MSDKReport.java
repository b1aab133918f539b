/*
 * SDK event reports (logs and plugin results): sent to TDM as event "report" of the MSDK source,
 * with the reporting class, method and line.
 */
package com.syrotro.gcloud.msdk.api.report;

import com.syrotro.gcloud.msdk.pelronix.core.tdm.MSDKTDMNativeProxy;

import java.util.HashMap;

public final class MSDKReport {
    private MSDKReport() {}

    public static void reportNative(String retClazzName, String retMethodName, String retCode, String retMsg,
                                    String clazzName, String methodName, int lineNum, String level, String info) {
        HashMap<String, String> event = new HashMap<>();
        event.put("retClass", String.valueOf(retClazzName));
        event.put("retMethod", String.valueOf(retMethodName));
        event.put("retCode", String.valueOf(retCode));
        event.put("retMsg", String.valueOf(retMsg));
        event.put("class", clazzName);
        event.put("method", methodName);
        event.put("line", String.valueOf(lineNum));
        event.put("level", level);
        event.put("info", info);
        MSDKTDMNativeProxy.reportEvent(MSDKTDMNativeProxy.TDM_MSDK_SRC_ID, "report", event);
    }
}
