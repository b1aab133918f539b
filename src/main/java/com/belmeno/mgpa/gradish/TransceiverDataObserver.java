/*
 * Forwards map and key-value data events to the TransceiverHelper singleton. Any Throwable is
 * caught and logged at debug level, so a handler failure never reaches the event source;
 * float-array events are ignored.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.task.TransceiverHelper;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class TransceiverDataObserver implements DataEventListener {
    private static final String TAG = CloudConstants.APP_PREFIX;

    @Override  // com.belmeno.mgpa.gradish.DataEventListener
    public void onFloatData(int dataType, float[] dataArray) {
    }

    @Override  // com.belmeno.mgpa.gradish.DataEventListener
    public void onMapData(HashMap data) {
        try {
            // Only a fixed message is logged; the exception itself is not recorded.
            TransceiverHelper.getInstance().handleHashMapData(data);
        }
        catch(Throwable e) {
            LogUtil.d(TransceiverDataObserver.TAG, "TransceiverObserver map data run exception.");
        }
    }

    @Override  // com.belmeno.mgpa.gradish.DataEventListener
    public void onStringData(int dataType, String jsonStr) {
        try {
            TransceiverHelper.getInstance().handleKeyValueData(dataType, jsonStr);
        }
        catch(Throwable e) {
            LogUtil.d(TransceiverDataObserver.TAG, "TransceiverObserver key data run exception.");
        }
    }
}
