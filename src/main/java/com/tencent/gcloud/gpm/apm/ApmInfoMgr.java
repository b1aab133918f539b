package com.tencent.gcloud.gpm.apm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Answers GPMAgent.getApmInfo: 0 battery %, 1 battery temperature (0.1 °C), 2 free memory MB, 3 network type. */
public class ApmInfoMgr {
    private static final ApmInfoMgr sInstance = new ApmInfoMgr();

    public static ApmInfoMgr getInstance() {
        return sInstance;
    }

    /** -1 for an unknown type, or when the caller asks with enabled false. */
    public int getInfo(Context context, int infoType, boolean enabled) {
        if (!enabled) return -1;
        switch (infoType) {
            case 0:
            case 1: {
                Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (battery == null) return -1;
                if (infoType == 1) return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1), scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
            }
            case 2: {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
                return (int) (mi.availMem >> 20);
            }
            case 3:
                return NetworkUtil.getNetworkState(context).getLeft();
            default:
                return -1;
        }
    }
}
