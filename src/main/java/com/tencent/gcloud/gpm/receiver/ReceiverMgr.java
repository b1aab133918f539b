package com.tencent.gcloud.gpm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.tencent.gcloud.gpm.apm.ActivityStatusChangedInterface;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

/** Passes battery level, temperature and charging state to native while the app is in front. */
public class ReceiverMgr extends BroadcastReceiver implements ActivityStatusChangedInterface {
    private Context mContext;
    private boolean mRegistered;

    public synchronized void registerStatusReceiver(Context context) {
        mContext = context.getApplicationContext();
        if (!mRegistered) {
            mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            mRegistered = true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1), scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        GPMNativeHelper.postBattery(level < 0 || scale <= 0 ? -1 : level * 100 / scale,
                intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1),
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
    }

    @Override
    public synchronized void onActivityStatusChanged(boolean foreground) {
        if (mContext == null) return;
        if (foreground) {
            registerStatusReceiver(mContext);
        } else if (mRegistered) {
            mContext.unregisterReceiver(this);
            mRegistered = false;
        }
    }
}
