/*
 * What the popup requests are signed and sent with: the game id and SDK key, the login (channel,
 * gopenid, tokens) and this install's id (a random id kept for the process).
 */
package com.syrotro.gcloud.msdk.popup.base;

import java.util.UUID;

public final class MSDKPopupLoginState {
    private static final MSDKPopupLoginState INSTANCE = new MSDKPopupLoginState();

    public volatile String gameID = "";
    public volatile String sdkKey = "";
    public volatile String channelID = "";
    public volatile String gOpenID = "";
    public volatile String token = "";
    public volatile String jwtToken = "";
    private String installId;

    public static MSDKPopupLoginState getInstance() {
        return INSTANCE;
    }

    public synchronized String getInstallId() {
        if (installId == null) installId = UUID.randomUUID().toString();
        return installId;
    }
}
