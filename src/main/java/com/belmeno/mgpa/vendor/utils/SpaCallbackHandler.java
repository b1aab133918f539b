/*
 * Parses the JSON text of a Samsung SPA callback and reports its performance configuration to the
 * holder bridge's listener under SPA_PERF_CONFIG.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

import org.json.JSONObject;

public final class SpaCallbackHandler {

    public final SamsungVendorBridge holder;

    public SpaCallbackHandler(SamsungVendorBridge holder) {
        this.holder = holder;
    }

    /**
     * samsung spa回调接口，解析JSON中的性能配置并上报
     *
     * @param data_val spa回调的JSON数据
     */
    public final void totgpa(final String data_val) {
        try {
            LogUtil.debug("samsung scenesdk: spa callback: %s", data_val);
            JSONObject object = new JSONObject(data_val);
            // A "rpic_set" entry takes precedence. The lookup by SPA_PERF_CONFIG's own key string
            // runs only when that entry is absent, so at most one value is reported per callback.
            if (object.has("rpic_set")) {
                holder.callback.onUpdatePhoneInfo(VendorKey.SPA_PERF_CONFIG, object.getString("rpic_set"));
                return;
            }
            VendorKey key = VendorKey.SPA_PERF_CONFIG;
            if (object.has(key.getKeyStr())) {
                holder.callback.onUpdatePhoneInfo(key, object.getString(key.getKeyStr()));
            }
        } catch (Exception e) {
            // Malformed JSON, or any failure while reporting, is only logged, and nothing reaches
            // the listener.
            LogUtil.debug("samsung scenesdk: spa callback exception. ");
        }
    }
}
