/*
 * Reacts to connectivity broadcasts by comparing the current network type with the last one seen.
 * On a real change it clears the DNS cache and then notifies each registered listener in order.
 * The first broadcast only records the type. The listener list is guarded by the receiver's own
 * monitor.
 */
package com.tencent.gcloud.httpdns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gcloud.httpdns.DeviceUtils;
import com.tencent.gcloud.httpdns.DnsCacheManager;
import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络切换广播接收器
 */
public final class ConnectivityChangeReceiver extends BroadcastReceiver {
    /**
     * Read and modified only inside synchronized (this), in addListener and onReceive.
     */
    List<NetworkChangeListener> mNetworkChangeListenerList = new ArrayList<NetworkChangeListener>();
    /**
     * -1 means no type has been recorded yet; the field is volatile because isNetworkChanged reads
     * and writes it outside the lock.
     */
    private volatile int mCurNetworkType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isNetworkChanged(context)) {
            DnsLog.d("Network change.");
            // The cache is cleared before the listeners run, so every listener is notified after
            // the clear.
            DnsCacheManager.clearCache();
            synchronized (this) {
                for (NetworkChangeListener listener : mNetworkChangeListenerList) {
                    listener.onChange();
                }
            }
        }
    }


    public void addListener(NetworkChangeListener listener ){
        synchronized (this) {
            // Null and already-registered listeners are ignored, so each listener is called once
            // per change.
            if (listener != null && !mNetworkChangeListenerList.contains(listener)) {
                mNetworkChangeListenerList.add(listener);
            }
        }
    }

    private boolean isNetworkChanged(Context context) {
        boolean bResult = false;
        if (context == null) {
            // A null context counts as a change, which triggers the clear and the notifications
            // without updating mCurNetworkType.
            return true;
        }
        int iCurNetType = DeviceUtils.getNetworkTypeCode(context);
        // For example, three broadcasts seeing types 1, 1 and 2 return false, false and true, and
        // the stored type ends at 2.
        if (mCurNetworkType == -1) {
            mCurNetworkType = iCurNetType;
        } else {
            if (mCurNetworkType != iCurNetType) {
                bResult = true;
                mCurNetworkType = iCurNetType;
            }
        }
        return bResult;
    }
}
