package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorKey;

/** What a vendor bridge reports to VendorBridgeManager. */
public interface PhoneInfoListener {
    void onConnectSuccess(IVendorBridge bridge);

    void onConnectFinished();

    void onUpdatePhoneInfo(VendorKey key, String value);

    void onUpdatePhoneInfo(String key, String value);
}
