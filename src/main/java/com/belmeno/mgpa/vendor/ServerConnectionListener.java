package com.belmeno.mgpa.vendor;

/** What VendorBridgeManager reports about the vendor channel search and its data. */
public interface ServerConnectionListener {
    void onConnectSuccess(VendorBridgeType type);

    void onConnectFail();

    void onConnectFinished();

    void onConnectionBroken();

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String key, String value);
}
