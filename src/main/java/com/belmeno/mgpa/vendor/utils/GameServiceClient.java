/*
 * The OPPO game service as the bridge uses it; remote failures are logged and answered with null.
 */
package com.belmeno.mgpa.vendor.utils;

import android.os.RemoteException;
import android.util.Log;

public final class GameServiceClient {
    private final OIfaceConnector connector;

    public GameServiceClient(OIfaceConnector connector) {
        this.connector = connector;
    }

    private interface Call {
        String run(IOIfaceService service) throws RemoteException;
    }

    private String call(Call call) {
        IOIfaceService service = connector.service;
        if (service == null) {
            return null;
        }
        try {
            return call.run(service);
        } catch (RemoteException | RuntimeException e) {
            Log.d("GameManager", "oiface call failed: " + e);
            return null;
        }
    }

    public String getSdkVersion() {
        return call(IOIfaceService::getSdkVersion);
    }

    public String getSupportStrategy() {
        return call(IOIfaceService::getSupportStrategy);
    }

    public String getSystemData(String request) {
        return call(s -> s.getSystemData(request));
    }

    public void updateGameInfo(String json) {
        call(s -> {
            s.updateGameInfo(json);
            return null;
        });
    }

    public void registerCallback(OIfaceCallback callback) {
        connector.callback = callback;
    }
}
