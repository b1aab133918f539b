package com.tencent.gcloud.gpm.apm;

import android.content.Context;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

/** Reports the network type each time the app comes to the foreground. */
public class CellularMgr implements ActivityStatusChangedInterface {
    private final Context mContext;
    private final APMCCStrategy mStrategy;

    public CellularMgr(Context context, APMCCStrategy strategy) {
        mContext = context;
        mStrategy = strategy;
    }

    @Override
    public void onActivityStatusChanged(boolean foreground) {
        if (foreground && mStrategy.isFeatureEnabled("CELLULAR_INFO")) {
            GPMNativeHelper.postNetworkType(NetworkUtil.getNetworkState(mContext).getLeft());
        }
    }
}
