/*
 * Relays system callbacks to the owning XiaomiBridge, translating the string key to a VendorKey
 * when one matches.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

public final class SystemCallbackHandler {
    public final XiaomiBridge owner;

    public SystemCallbackHandler(XiaomiBridge owner) {
        this.owner = owner;
    }

    public final void systemCallback(String key, String value) {
        try {
            LogUtil.debug("xiaomi system callback key %s  value: %s ", String.valueOf(key), value);

            VendorKey vendorKey = VendorKey.getVendorKey(key);

            // Unrecognised keys are still forwarded, through the overload that takes the raw
            // string key; any exception is only logged.
            if (vendorKey != VendorKey.UNKNOWN) {
                owner.callback.onUpdatePhoneInfo(vendorKey, value);
            } else {
                owner.callback.onUpdatePhoneInfo(key, value);
            }
        } catch (Exception e) {
            LogUtil.debug("xiaomi system callback exception.");
        }
    }
}
