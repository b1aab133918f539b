/*
 * Hands string and map data events to the ThreadAffinityManager singleton and catches any
 * Throwable, so a failure while applying configuration is only logged at debug level and never
 * reaches the caller; float data is ignored.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class ThreadAffinityObserver implements DataEventListener {
    private static final String TAG = CloudConstants.APP_PREFIX;

    /**
     * Float events carry nothing this observer uses.
     */
    @Override
    public void onFloatData(int dataKey, float[] datas) {}

    /**
     * Forwards keyed string data to the thread affinity manager.
     */
    @Override
    public void onStringData(int dataKey, String dataString) {
        try {
            ThreadAffinityManager.getInstance().applyConfigValue(dataKey, dataString);
        } catch (Throwable throwable) {
            LogUtil.d(TAG, "ThreadAffinityObserver key data run exception.");
        }
    }

    @Override
    public void onMapData(HashMap dataMap) {
        try {
            ThreadAffinityManager.getInstance().applyConfig(dataMap);
        } catch (Throwable throwable) {
            LogUtil.d(TAG, "ThreadAffinityObserver map data run exception.");
        }
    }
}
