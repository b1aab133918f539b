/*
 * One reporting channel: sends an event with its parameters, true when handed on.
 */
package com.tencent.gcloud.httpdns.base.report;

import java.util.Map;

interface IReporter {
    boolean report(int reportKind, String eventName, Map<String, String> params);

    String getName();
}
