/*
 * Abstract contract for a vendor SDK: initialize it with a Context, check readiness, report scene
 * and thermal values, and release it.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;

public abstract class VendorSdkAdapter {
    public abstract void report(String scene, int currentThermal, int thermalLevel, int thermalSignal, int uploadSwitch);

    public abstract void init(Context context);

    public abstract void release();

    public abstract boolean isReady();
}
