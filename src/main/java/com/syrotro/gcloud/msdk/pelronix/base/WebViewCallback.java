/* Where the SDK's web views report to the game: IPC messages of the H5 browser and embedded web view results. */
package com.syrotro.gcloud.msdk.pelronix.base;

public interface WebViewCallback {
    void handlerIPCMsg(int msgType, int observerId, String jsonMsg, String seqId);

    void embedwebviewCallback(int observerId, String retJson, String seqId);
}
