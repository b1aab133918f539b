/*
 * Hands an event to the GCloud core reporter; reportKind is its environment (1 to 3).
 */
package com.tencent.gcloud.httpdns.base.report;

import com.tencent.gcloud.httpdns.report.GCloudCoreReporter;

import java.util.Map;

final class ReportSender {
    static boolean send(int reportKind, String eventName, Map<String, String> params) {
        return GCloudCoreReporter.reportEvent(reportKind, eventName, params);
    }
}
