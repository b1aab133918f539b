/* What MSDKScriptVMManager.loadVM reports: the VM's load result and the JS core's messages. */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

public interface IMSDKVMListener {
    void onVmInitComplete(boolean success, String msg);

    void onReceiveMessage(String msg);
}
