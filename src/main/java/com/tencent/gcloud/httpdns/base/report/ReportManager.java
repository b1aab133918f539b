/*
 * Sends an event to every reporter chosen by the mask (1 Beacon, 2 GCloud core); true if any took it.
 */
package com.tencent.gcloud.httpdns.base.report;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.Map;

public final class ReportManager {
    public static boolean report(int reportKind, int mask, String eventName, Map<String, String> params) {
        boolean sent = false;
        for (IReporter reporter : ReporterRegistry.getReporters(mask)) {
            boolean ok = reporter.report(reportKind, eventName, params);
            DnsLog.d("Report::: %s by %s: %b", eventName, reporter.getName(), ok);
            sent |= ok;
        }
        return sent;
    }
}
