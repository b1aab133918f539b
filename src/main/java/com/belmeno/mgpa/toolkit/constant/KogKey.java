/*
 * Keys of the game data the game reports to the SDK (numbers as sent over updateGameInfo).
 */
package com.belmeno.mgpa.toolkit.constant;

public enum KogKey {
    UNKNOWN(-1), OPEN_ID(1), SCENE(4), FPS(5), CPU_LEVEL(8), GPU_LEVEL(9), USERS_COUNT(11), NET_LATENCY(12),
    THREAD_TID(15), LIGHT_THREAD_TID(16), RESET_THREAD_TID(17), COMMOND_ID(18), THREAD_MATCH_RULES(19),
    NET_LATENCY_OPT_SCENE(20), LOCAL_WIFI_OPTIMIZE(21), WIFI_UPLINK_OPTIMIZE(22), NET_SMART_SELECTION(23),
    TRANSCEIVER_CONFIG(30), TRANSCEIVER_TASK(31);

    private final int key;

    KogKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }

    /** UNKNOWN for a number no constant has. */
    public static KogKey getByKey(int key) {
        for (KogKey k : values()) {
            if (k.key == key) {
                return k;
            }
        }
        return UNKNOWN;
    }
}
