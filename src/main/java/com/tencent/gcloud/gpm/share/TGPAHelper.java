package com.tencent.gcloud.gpm.share;

/** Reads the TGPA device xid shared by the MGPA part of the app, when that part is present. */
public class TGPAHelper {
    public static String getXid() {
        try {
            Object xid = Class.forName("com.belmeno.mgpa.gradish.DeviceIdentity").getMethod("getXid").invoke(null);
            return xid == null ? "" : xid.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
