/*
 * Reporter that sends each event to UserActionInvoker as a successful, real-time user action with
 * response cost 0 and total cost -1. It ignores reportKind.
 */
package com.tencent.gcloud.httpdns.base.report;

import java.util.Map;

final class BeaconReporter extends ReporterBase {
    private static final String NAME = "b";

    public BeaconReporter() {
        super();
    }

    @Override
    public boolean doReport(int reportKind, String eventName, Map<String, String> params) {
        return UserActionInvoker.reportUserAction(eventName, true, 0, -1, params, true);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
