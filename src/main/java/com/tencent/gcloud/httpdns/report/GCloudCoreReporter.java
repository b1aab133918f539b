/*
 * Reports one analytics event through ReportBridge in a fixed sequence: obtain an event token, add
 * every parameter, send the event, then release the token. Any failed step makes reportEvent
 * return false.
 */
package com.tencent.gcloud.httpdns.report;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.Map;

public final class GCloudCoreReporter {
    public static boolean reportEvent(int environment, String eventName, Map<String, String> eventParams) {
        DnsLog.d("GCloudCoreReporter.reportEvent(" + eventName + ")");
        if (TextUtils.isEmpty(eventName) || null == eventParams) {
            return false;
        }
        long token = ReportBridge.getEventToken(environment, eventName);
        DnsLog.d("token: " + token);
        if (ReportBridge.INVALID_EVENT_TOKEN == token) {
            return false;
        }
        for (Map.Entry<String, String> entry : eventParams.entrySet()) {
            if (!ReportBridge.add(token, entry.getKey(), entry.getValue())) {
                // Stops at the first rejected pair, so later parameters are not added and the
                // event is not sent; the token is released before returning.
                ReportBridge.recycleEventToken(token);
                return false;
            }
        }
        // recycleEventToken runs whether or not the report succeeds, and true
        // requires both calls to succeed.
        boolean reported = ReportBridge.report(token);
        if (ReportBridge.recycleEventToken(token) && reported) {
            return true;
        }
        return false;
    }
}
