/*
 * Stores a rule string that arrives under THREAD_MATCH_RULES in DataRecorder and then starts the
 * thread-name scan.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.model.DataRecorder;

import java.util.HashMap;

public final class ThreadMatchRulesObserver implements DataEventListener {

    @Override
    public void onFloatData(int i, float[] fArr) {

    }

    @Override
    public void onStringData(int i, String str) {
        if (KogKey.THREAD_MATCH_RULES.getKey() == i) {
            // Storing must come first, because ThreadMatchManager reads the rules when it is first
            // created, which may happen in the next call.
            DataRecorder.setThreadMatchRules(str);
            ThreadMatchManager.getInstance().startScan();
        }

    }

    @Override
    public void onMapData(HashMap hashMap) {

    }
}
