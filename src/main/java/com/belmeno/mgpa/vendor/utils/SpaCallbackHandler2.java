/*
 * Turns a JSON SPA callback from the scene service into a SPA_PERF_CONFIG phone-info update on the
 * owning helper.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

import org.json.JSONObject;

public final class SpaCallbackHandler2 {
    public final SamsungSceneSdkHelper owner;

    public SpaCallbackHandler2(SamsungSceneSdkHelper demoSmsCallback) {
        owner = demoSmsCallback;
    }

    public final void totgpa(String callbackResult) {
        try {
            LogUtil.debug("samsung scenesdk: spa callback: %s", callbackResult);
            JSONObject object = new JSONObject(callbackResult);
            // rpic_set wins when present; otherwise the value under SPA_PERF_CONFIG's own key
            // string is used. Malformed JSON, or JSON with neither key, gives no update, and the
            // exception is only logged.
            if (object.has("rpic_set")) {
                owner.callback.onUpdatePhoneInfo(VendorKey.SPA_PERF_CONFIG, object.getString("rpic_set"));
                return;
            }
            VendorKey key = VendorKey.SPA_PERF_CONFIG;
            if (object.has(key.getKeyStr())) {
                owner.callback.onUpdatePhoneInfo(key, object.getString(key.getKeyStr()));
            }
        } catch (Exception e) {
            LogUtil.debug("samsung scenesdk: spa callback exception. ");
        }
    }
}
