/* HttpDNS state for the MSDK resolver: the app context, whether init ran, and where results are reported. */
package dnscore;

import android.content.Context;

import dnsfailure.FailureMapper;

import java.util.Map;

public final class ContextHolder {
    public static volatile Context context;
    public static volatile boolean initialized;

    private ContextHolder() {}

    /** Hands a resolve's report map to the reporter once init has run; empty maps are dropped. */
    public static void reportResult(Map<String, String> result) {
        if (initialized && FailureMapper.reporter != null && result != null && !result.isEmpty()) {
            FailureMapper.reporter.report(FailureMapper.errorCode, result);
        }
    }
}
