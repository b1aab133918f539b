package com.tencent.gcloud.gpm.reporter;

/** Shared holder of the TDM report status, handed to every GPM module. */
public class TDMReportExecStatusHelper {
    private static final TDMReportExecStatusHelper sInstance = new TDMReportExecStatusHelper();

    public static TDMReportExecStatusHelper getInstance() {
        return sInstance;
    }
}
