/*
 * Receives results and system events for the scene service: result callbacks are only logged with
 * their data id and result, while system callbacks forward the thermal level to the owning
 * helper's callback as TEMPERATURE_LEVEL.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Locale;

import unnamed.LogAndStringUtil;

public final class SamsungCallbackHandler {

    public final SamsungSceneSdkHelper owner;

    public SamsungCallbackHandler(SamsungSceneSdkHelper owner) {
        this.owner = owner;
    }

    public final void resultCallBack(int dataId, int pushResult) {
        Locale locale = Locale.ENGLISH;
        LogUtil.debug(LogAndStringUtil.concatIntPair(dataId, pushResult, "samsung callback data id: ", " , result: "));
    }

    public final void systemCallBack(int thermalLevel) {
        owner.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(thermalLevel));
    }
}
