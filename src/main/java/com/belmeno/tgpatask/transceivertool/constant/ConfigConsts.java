package com.belmeno.tgpatask.transceivertool.constant;

/** SDK-wide constants; TransceiverTool reads VERSION by reflection to find this package. */
public class ConfigConsts {
    public static final String VERSION = "1.3.7.1";
    public static final String LOG_TAG = "ENQSDK";
    /** Control config kept in the external files dir; when present it replaces the server request. */
    public static final String CLOUDCONTROLFILE = "tgpacloud.cfg";
    /** Record of the QoS sessions still open, kept in the external files dir. */
    public static final String QOSLOCALFILE = "tgpaqos.record";
}
