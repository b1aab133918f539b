package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

/** Tells native how many extra displays (screen recording, casting) are attached while the app is in front. */
public class VirtualDisplayListener implements ActivityStatusChangedInterface, DisplayManager.DisplayListener {
    private final DisplayManager mDisplayManager;
    private final APMCCStrategy mStrategy;

    public VirtualDisplayListener(Context context, APMCCStrategy strategy) {
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        mStrategy = strategy;
    }

    private void report() {
        if (mStrategy.isFeatureEnabled("VIRTUAL_DISPLAY")) {
            GPMNativeHelper.postVirtualDisplay(mDisplayManager.getDisplays().length - 1);
        }
    }

    @Override
    public void onActivityStatusChanged(boolean foreground) {
        if (foreground) {
            mDisplayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
            report();
        } else {
            mDisplayManager.unregisterDisplayListener(this);
        }
    }

    @Override public void onDisplayAdded(int displayId) { if (displayId != Display.DEFAULT_DISPLAY) report(); }
    @Override public void onDisplayRemoved(int displayId) { if (displayId != Display.DEFAULT_DISPLAY) report(); }
    @Override public void onDisplayChanged(int displayId) { }
}
