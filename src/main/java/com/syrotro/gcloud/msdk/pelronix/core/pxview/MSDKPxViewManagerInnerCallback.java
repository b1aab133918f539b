/*
 * Turns every view callback into one call to MSDKPxViewAdapterHelper.onPxViewCallback. The
 * method's own name is passed as a string tag, so a single entry point can tell the seven events
 * apart. The other arguments are passed through unchanged.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

class MSDKPxViewManagerInnerCallback implements MSDKPxViewCallback{

    public MSDKPxViewManagerInnerCallback() {
    }

    @Override
    public void onLoadUrl(String playID, int playerID, int code, String message) {
        // The tag string is the only thing that distinguishes events downstream, so each method
        // must pass its own name.
        MSDKPxViewAdapterHelper.onPxViewCallback("onLoadUrl", playID, playerID, code, message);
    }

    @Override
    public void onSetPosition(String playID, int playerID, int code, String message) {
        MSDKPxViewAdapterHelper.onPxViewCallback("onSetPosition", playID, playerID, code, message);

    }

    @Override
    public void onSetSize(String playID, int playerID, int code, String message) {
        MSDKPxViewAdapterHelper.onPxViewCallback("onSetSize", playID, playerID, code, message);
    }

    @Override
    public void onSetVisibility(String playID, int playerID, int code, String message) {
        MSDKPxViewAdapterHelper.onPxViewCallback("onSetVisibility",playID, playerID, code, message);

    }

    @Override
    public void onViewAdded(String playID, int playerID, int code, String message) {
        MSDKPxViewAdapterHelper.onPxViewCallback("onViewAdded", playID, playerID, code, message);

    }

    @Override
    public void onViewMessage(String playID, int playerID, int code, String message) {
        MSDKPxViewAdapterHelper.onPxViewCallback("onViewMessage", playID, playerID, code, message);

    }

    @Override
    public void onViewRemoved(String playID, int playerID, int code, String message) {
        MSDKPxViewAdapterHelper.onPxViewCallback("onViewRemoved", playID, playerID, code, message);

    }
}
