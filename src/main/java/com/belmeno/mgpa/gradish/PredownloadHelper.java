package com.belmeno.mgpa.gradish;

/** Pre-download switch queries, answered by the vendor (vivo provider or the vendor bridge). */
public final class PredownloadHelper {
    public static String isSupport() {
        return VivoPredownloadSwitch.dispatchRequest("{\"action\":\"isSupport\"}");
    }

    public static String getState() {
        return VivoPredownloadSwitch.dispatchRequest("{\"action\":\"getState\"}");
    }
}
