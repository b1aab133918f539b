/*
 * The SDK's data hub. Game data goes to every registered DataEventListener and on to the vendor
 * bridge; messages for the game (vendor thermal and strategy JSON) are logged and kept, newest
 * per key, in lastMessages.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CallbackDispatcher {
    private static final CallbackDispatcher INSTANCE = new CallbackDispatcher();
    private final CopyOnWriteArrayList<DataEventListener> listeners = new CopyOnWriteArrayList<>();
    public final Map<CallbackKey, String> lastMessages = new ConcurrentHashMap<>();

    public static CallbackDispatcher getInstance() {
        return INSTANCE;
    }

    public void addListener(DataEventListener listener) {
        listeners.add(listener);
    }

    /** A message for the game. */
    public void dispatch(CallbackMessage message) {
        LogUtil.print("callback to game %s: %s", message.key, message.value);
        lastMessages.put(message.key, message.value);
    }

    /** Game data under a non-numeric key goes to the vendor as a one-entry JSON object. */
    public void dispatch(String key, String value) {
        try {
            com.belmeno.mgpa.vendor.VendorBridgeManager.updateGameInfo(new JSONObject().put(key, value).toString());
        } catch (Exception e) {
            LogUtil.error("dispatch string data failed: " + key, e);
        }
    }

    /** Game data keyed by numbers (as Number or numeric String); keys are passed on as strings. */
    public void dispatchMap(HashMap map) {
        HashMap<String, String> data = new HashMap<>();
        for (Object o : map.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            data.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        for (DataEventListener l : listeners) {
            l.onMapData(data);
        }
        VendorBridgeHelper.sendGameInfoMap(data);
    }

    public void notifyStringData(int key, String value) {
        for (DataEventListener l : listeners) {
            l.onStringData(key, value);
        }
        VendorBridgeHelper.sendGameInfo(key, value);
    }

    public void notifyFloatData(int key, float[] values) {
        for (DataEventListener l : listeners) {
            l.onFloatData(key, values);
        }
    }

    /** A thread was pinned (or reset): tell the vendor and report the affinity now in force. */
    public void dispatchThreadTid(int key, int tid) {
        VendorBridgeHelper.sendGameInfo(key, String.valueOf(tid));
        try {
            ThreadAffinityManager.getInstance().reportAffinity(key, tid);
        } catch (RuntimeException e) {
            LogUtil.error("report thread affinity failed", e);
        }
    }
}
