/*
 * Base for reporters that rejects an empty event name or a null parameter map by returning false.
 * Anything else is passed unchanged to the subclass's doReport.
 */
package com.tencent.gcloud.httpdns.base.report;

import android.text.TextUtils;

import java.util.Map;

abstract class ReporterBase implements IReporter {

    @Override
    public boolean report(int reportKind, String eventName, Map<String, String> params) {
        if (TextUtils.isEmpty(eventName) || null == params) {
            return false;
        }
        return doReport(reportKind, eventName, params);
    }

    public abstract boolean doReport(int reportKind, String eventName, Map<String, String> params);
}
