package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.toolkit.util.LogUtil;

/** Logs each pre-download report line (mode, package, tag, stage, success, code, extra, size). */
public final class DownloadReporter {
    public static void report(String mode, PreDownloadPkg pkg, String tag, int stage, String success,
                              String code, String extra, long size) {
        LogUtil.print("predownload report mode=%s pkg=%s tag=%s stage=%d ok=%s code=%s extra=%s size=%d",
                mode, pkg == null ? "" : pkg.name, tag, stage, success, code, extra, size);
    }
}
