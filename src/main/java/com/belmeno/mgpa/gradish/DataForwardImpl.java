/*
 * Receives game data events and forwards the keys selected by the cloud forward filter to
 * DataForwardManager, each as a single-entry JSON string.
 */
package com.belmeno.mgpa.gradish;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DataForwardImpl implements DataEventListener {
    private static final String forwardKey = CloudConstants.APP_PREFIX + "_DataForward";

    public DataForwardImpl() {
    }

    @Override
    public void onStringData(int key, String value) {
        // Nothing is forwarded while no filter is loaded. For key 5 with value "a", the forwarded
        // string is {"5":"a"}.
        if (AppConfigManager.getInstance().config.forwardFilter != null &&
                AppConfigManager.getInstance().config.forwardFilter.containsId(key)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put(String.valueOf(key), value);
                DataForwardManager.getInstance().updateGameInfo(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Float array data is ignored.
     */
    @Override
    public void onFloatData(int key, float[] values) {
    }

    @Override
    public void onMapData(HashMap gameDataMap) {
        // Each map entry goes through onStringData on its own. A key that is not numeric is
        // printed and skipped, and the remaining entries continue.
        for (Map.Entry entry : (Set<Map.Entry>) gameDataMap.entrySet()) {
            try {
                onStringData(Integer.parseInt((String) entry.getKey()), (String) entry.getValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
