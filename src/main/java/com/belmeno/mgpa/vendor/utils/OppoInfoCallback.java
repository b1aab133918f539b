/*
 * Parses JSON pushed by the vendor service and relays it to the owning bridge's callback. A
 * message containing IsSupport is forwarded whole as strategy support. One containing cpuLevel
 * sends only that field as a temperature level. Anything else is split per key, using the matching
 * VendorKey when the name maps to one and the raw name otherwise.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

public final class OppoInfoCallback implements OIfaceCallback {
    public final OppoVendorBridge owner;

    public OppoInfoCallback(OppoVendorBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(String content) {
        try {
            LogUtil.debug("oppo callback content: %s", content);
            JSONObject jsonObject = new JSONObject(content);
            // IsSupport is checked first, so a message carrying both fields is forwarded whole and
            // cpuLevel is not sent separately.
            if (jsonObject.has("IsSupport")) {
                owner.callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
            } else if (jsonObject.has("cpuLevel")) {
                owner.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, jsonObject.getString("cpuLevel"));
            } else {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String name = keys.next();
                    VendorKey vendorKey = VendorKey.getVendorKey(name);
                    if (vendorKey != VendorKey.UNKNOWN) {
                        owner.callback.onUpdatePhoneInfo(vendorKey, jsonObject.getString(name));
                    } else {
                        owner.callback.onUpdatePhoneInfo(name, jsonObject.getString(name));
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a failing value read stops processing silently; keys relayed
            // before the exception stay relayed.
            LogUtil.debug("oppo callback content parse json exception.");
        }
    }
}
