/*
 * Reporter that hands each event, including its reportKind, unchanged to ReportSender.send and
 * returns that result; ReporterBase has already filtered out empty input.
 */
package com.tencent.gcloud.httpdns.base.report;

import java.util.Map;

final class DelegatingReporter extends ReporterBase {
    private static final String NAME = "c";

    public DelegatingReporter() {
        super();
    }

    @Override
    public boolean doReport(int reportKind, String eventName, Map<String, String> params) {
        return ReportSender.send(reportKind, eventName, params);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
