/*
 * Forwards thermal-control changes to the owning XiaomiBridge's callback, passing the level as a
 * string under TEMPERATURE_LEVEL.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;

public final class ThermalControlCallback {
    public final XiaomiBridge owner;

    public ThermalControlCallback(XiaomiBridge owner) {
        this.owner = owner;
    }

    public final void onThermalControlChanged(int tempLevel) {
        owner.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(tempLevel));
    }
}
