/*
 * Receives string-typed events from the binder service and relays them to the owning bridge's
 * callback. Known event names are translated to VendorKey values, input and display events are
 * only logged, and any other name is forwarded unchanged. Any exception, including a null event
 * type, is caught and logged, so nothing is thrown back into the binder call.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

public final class StandardBinderV1Callback extends BinderCallbacks.SystemCallback {

    public final StandardBinderV1Bridge vendorBridge;

    public StandardBinderV1Callback(StandardBinderV1Bridge vendorBridge) {
        this.vendorBridge = vendorBridge;
    }

    @Override
    public final void systemCallBack(String paramString1, String paramString2) {
        try {
            // String.valueOf turns a null value into the text "null" for logging only. The raw
            // value is what gets forwarded.
            LogUtil.debug("standard binder v1: callback type: %s, value: %s ", new Object[]{paramString1, String.valueOf(paramString2)});
            // A null paramString1 makes this switch throw a NullPointerException, which the catch
            // below handles.
            switch (paramString1) {
                case "thermal":
                    this.vendorBridge.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, paramString2);
                    return;
                case "sta_status":
                    this.vendorBridge.callback.onUpdatePhoneInfo(VendorKey.STA_STATUS, paramString2);
                    return;
                case "input":
                    LogUtil.debug("input: %s", paramString2);
                    return;
                case "low_battery":
                    // The incoming value is ignored, and FREQUENCY_SIGNAL always receives "1".
                    this.vendorBridge.callback.onUpdatePhoneInfo(VendorKey.FREQUENCY_SIGNAL, "1");
                    return;
                case "bss_list":
                    this.vendorBridge.callback.onUpdatePhoneInfo(VendorKey.AVAILABLE_BSS_LIST, paramString2);
                    return;
                case "display":
                    LogUtil.debug("display: %s", paramString2);
                    return;
                default:
                    // Unrecognised event types are passed on with their raw string name as the
                    // key, so new names reach the listener without changes here.
                    this.vendorBridge.callback.onUpdatePhoneInfo(paramString1, paramString2);
                    return;
            }

        } catch (Exception e) {
            LogUtil.debug("standard binder v1 callback exception.");
        }
    }
}
