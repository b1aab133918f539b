package com.belmeno.mgpa.toolkit.constant;

/** Field names of SDK reports. */
public enum ReportKey {
    VENDOR_LEVEL("vendorLevel");

    private final String key;

    ReportKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
