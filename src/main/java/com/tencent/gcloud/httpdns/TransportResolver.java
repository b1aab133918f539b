/*
 * NetworkBinder hooks shared by DefaultResolver and LegacyResolver: request a network with one
 * transport (needs CHANGE_NETWORK_STATE) and accept only networks that carry it.
 */
package com.tencent.gcloud.httpdns;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

abstract class TransportResolver extends NetworkBinder {
    private final int transport;
    private final String name;

    TransportResolver(int transport, String name) {
        this.transport = transport;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean checkPermission(Context context) {
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.CHANGE_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean supportsNetworkType(int networkType) {
        return networkType != DeviceUtils.NETWORK_NONE;
    }

    @Override
    public boolean setupReceiver(Context context) {
        return true;
    }

    @Override
    public boolean setupSocket(Context context) {
        return true;
    }

    @Override
    public boolean setupBinding(Context context) {
        return true;
    }

    @Override
    public boolean checkAuxNetwork(Context context, Network network) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(network);
        return caps == null || caps.hasTransport(transport);
    }

    @Override
    public boolean registerCallback(Context context, ConnectivityManager.NetworkCallback callback) {
        return requestNetwork2(transport, context, callback);
    }
}
