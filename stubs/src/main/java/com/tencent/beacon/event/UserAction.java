/*
 * Stand-in for the Beacon analytics SDK's UserAction: events are queued in memory, as the SDK
 * queues them before upload.
 */
package com.tencent.beacon.event;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserAction {
    public static Context mContext;
    private static final List<Map<String, String>> sQueue = new ArrayList<>();

    /** False for an event without a code. */
    public static synchronized boolean onUserAction(String eventCode, boolean isSucceeded, long responseCost,
            long totalCost, Map<String, String> params, boolean isRealTime, boolean immediatelyUpload) {
        if (eventCode == null || eventCode.isEmpty()) {
            return false;
        }
        Map<String, String> event = params == null ? new HashMap<>() : new HashMap<>(params);
        event.put("A1", eventCode);
        event.put("A2", String.valueOf(isSucceeded));
        sQueue.add(event);
        return true;
    }
}
