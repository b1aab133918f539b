package com.belmeno.mgpa.foldscreen.impl;

import android.content.Context;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

/** A foldable is a device with a hinge angle sensor. */
public final class FoldDeviceDetector {
    public static boolean isSupported() {
        Context context = FoldScreenHelper.getInstance().getAppContext();
        return context != null && context.getPackageManager().hasSystemFeature("android.hardware.sensor.hinge_angle");
    }
}
