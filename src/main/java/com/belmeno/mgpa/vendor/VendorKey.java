/*
 * Keys of the data vendor systems send (thermal, strategy, ids, switches); getKeyStr is the key
 * sent in JSON to vendors and the game.
 */
package com.belmeno.mgpa.vendor;

public enum VendorKey {
    UNKNOWN(-1), FREQUENCY_SIGNAL(1), FREQUENCY_LEVEL(2), TEMPERATURE_LEVEL(3), STRATEGY_SUPPORT(4), UNIQUE_ID(5),
    STA_STATUS(6), AVAILABLE_BSS_LIST(7), SPA_PERF_CONFIG(8), CTRL_PRE_DOWNLOAD_SERVICE_SWITCH(9),
    FrameInterpolation(10), SuperResolution(11), SUPPORT_DUAL_WIFI(20);

    /** FREQUENCY_SIGNAL value meaning "high temperature". */
    public static final int FREQUENCY_SIGNAL_HIGH_TEMP = 1;

    private final int key;

    VendorKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }

    /** The key whose number or constant name is the given text, else UNKNOWN. */
    public static VendorKey getVendorKey(String name) {
        for (VendorKey k : values()) {
            if (k != UNKNOWN && (k.getKeyStr().equals(name) || k.name().equals(name))) {
                return k;
            }
        }
        return UNKNOWN;
    }
}
