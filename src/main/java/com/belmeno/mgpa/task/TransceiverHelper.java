/*
 * Hands game data meant for the TGPA transceiver module to TransceiverTool: the task config
 * (KogKey.TRANSCEIVER_CONFIG) and local task requests (KogKey.TRANSCEIVER_TASK).
 */
package com.belmeno.mgpa.task;

import com.belmeno.mgpa.gradish.TransceiverTool;
import com.belmeno.mgpa.toolkit.constant.KogKey;

import java.util.HashMap;
import java.util.Map;

public final class TransceiverHelper {
    private static final TransceiverHelper INSTANCE = new TransceiverHelper();

    public static TransceiverHelper getInstance() {
        return INSTANCE;
    }

    public void handleKeyValueData(int key, String value) {
        if (key == KogKey.TRANSCEIVER_CONFIG.getKey()) {
            TransceiverTool.getInstance().setTaskConfig(value);
        } else if (key == KogKey.TRANSCEIVER_TASK.getKey()) {
            TransceiverTool.getInstance().localTaskApi(value);
        }
    }

    public void handleHashMapData(HashMap data) {
        for (Object o : data.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            try {
                handleKeyValueData(Integer.parseInt(String.valueOf(e.getKey())), String.valueOf(e.getValue()));
            } catch (NumberFormatException ignored) {
                // not game data
            }
        }
    }
}
