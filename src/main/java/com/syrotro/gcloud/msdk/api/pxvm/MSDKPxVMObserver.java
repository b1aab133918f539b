/* Receives the results of MSDKPxVM.openUrl (method 1511). */
package com.syrotro.gcloud.msdk.api.pxvm;

public interface MSDKPxVMObserver {
    void onPxVMRetNotify(MSDKPxVMRet ret);
}
