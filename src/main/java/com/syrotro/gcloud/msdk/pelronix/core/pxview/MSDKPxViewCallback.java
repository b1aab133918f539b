/* Results of the PixUI view operations of MSDKPxViewManager (code 0 success, 11 no such view). */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

public interface MSDKPxViewCallback {
    void onLoadUrl(String playID, int playerID, int code, String message);

    void onSetPosition(String playID, int playerID, int code, String message);

    void onSetSize(String playID, int playerID, int code, String message);

    void onSetVisibility(String playID, int playerID, int code, String message);

    void onViewAdded(String playID, int playerID, int code, String message);

    void onViewMessage(String playID, int playerID, int code, String message);

    void onViewRemoved(String playID, int playerID, int code, String message);
}
