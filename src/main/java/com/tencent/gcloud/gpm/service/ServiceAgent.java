package com.tencent.gcloud.gpm.service;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

/** Follows the system thermal status (API 29+) and passes each change to native. */
public class ServiceAgent {
    private PowerManager.OnThermalStatusChangedListener mListener;

    public void init(Context context, APMCCStrategy strategy) {
        if (mListener != null || Build.VERSION.SDK_INT < 29 || !strategy.isFeatureEnabled("THERMAL_STATUS")) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mListener = new PowerManager.OnThermalStatusChangedListener() {
            @Override
            public void onThermalStatusChanged(int status) {
                GPMNativeHelper.postThermal(status);
            }
        };
        pm.addThermalStatusListener(mListener); // on the main thread; reports the current status first
    }
}
