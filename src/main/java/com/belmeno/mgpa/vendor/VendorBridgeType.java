package com.belmeno.mgpa.vendor;

/** Vendor channels; getName is the id the cloud's channel list uses. */
public enum VendorBridgeType {
    NONE("none"), SOCKET("socket"), KOGSOCKET("kogsocket"), HUAWEI("huawei"), KOGHUAWEI("koghuawei"),
    XIAOMI("xiaomi"), OPPO("oppo"), OPPO_COSA("oppocosa"), SAMSUNG_COMMON("samsung"), SAMSUNG_INTERNATIONAL("samsung2"),
    VIVO_SOCKET("vivosocket"), VIVO_BINDER("vivobinder"), VIVO_KOG_BINDER("vivokogbinder"),
    STANDARD_BINDER_V1("binderv1"), STANDARD_BINDER_V2("binderv2");

    private final String name;

    VendorBridgeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** NONE for an unknown id. */
    public static VendorBridgeType getTypeByStr(String id) {
        for (VendorBridgeType t : values()) {
            if (t.name.equalsIgnoreCase(id)) {
                return t;
            }
        }
        return NONE;
    }
}
