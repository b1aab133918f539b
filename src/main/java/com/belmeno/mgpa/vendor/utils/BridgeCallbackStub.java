package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

/** Standard binder v2 callbacks: known vendor keys by their key, anything else by name. */
public final class BridgeCallbackStub extends BinderCallbacks.SystemCallback {
    private final StandardBinderV2Bridge bridge;

    public BridgeCallbackStub(StandardBinderV2Bridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void systemCallBack(String type, String value) {
        VendorKey key = VendorKey.getVendorKey(type);
        if (key != VendorKey.UNKNOWN) {
            bridge.callback.onUpdatePhoneInfo(key, value);
        } else {
            bridge.callback.onUpdatePhoneInfo(type, value);
        }
    }
}
