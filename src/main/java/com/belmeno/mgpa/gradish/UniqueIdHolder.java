package com.belmeno.mgpa.gradish;

/** The device id a vendor bridge reported. */
public final class UniqueIdHolder {
    public static volatile String uniqueId;

    public static void setUniqueId(String id) {
        uniqueId = id;
    }
}
