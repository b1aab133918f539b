package com.tencent.gcloud.gpm.apm;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

/** Hands the system's memory-trim levels to native while the feature is on. */
public class TrimMemMgr implements ActivityStatusChangedInterface, ComponentCallbacks2 {
    private final APMCCStrategy mStrategy;

    public TrimMemMgr(Context context, APMCCStrategy strategy) {
        mStrategy = strategy;
        context.getApplicationContext().registerComponentCallbacks(this);
    }

    @Override
    public void onTrimMemory(int level) {
        if (mStrategy.isFeatureEnabled("TRIM_MEMORY")) GPMNativeHelper.postTrimMemory(level);
    }

    @Override public void onLowMemory() { onTrimMemory(TRIM_MEMORY_COMPLETE); }
    @Override public void onConfigurationChanged(Configuration newConfig) { }
    @Override public void onActivityStatusChanged(boolean foreground) { }
}
