/*
 * Calls the static UserAction.onUserAction method through reflection, and returns false when that
 * cannot be done. The class is probed once at class load. The method is looked up on the first
 * report and cached: a seven-parameter signature is tried first, then a six-parameter one if that
 * throws.
 */
package com.tencent.gcloud.httpdns.base.report;

import android.content.Context;

import com.tencent.beacon.event.UserAction;
import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.lang.reflect.Method;
import java.util.Map;

final class UserActionInvoker {
    /**
     * Null when the load-time probe failed; reportUserAction then returns false without attempting
     * any reflection.
     */
    private static Class userActionClass;
    /**
     * Holds whichever signature was found first and is reused by every later call; both lookup
     * paths share it.
     */
    private static Method onUserActionMethod;

    static {
        try {
            // Touch a static field so a missing Beacon SDK is detected here
            Context context = UserAction.mContext;
            userActionClass = UserAction.class;
        } catch (Exception e) {
            DnsLog.d("Can not find UserAction class");
            userActionClass = null;
        }
    }

    public static boolean reportUserAction(String eventCode, boolean isSucceeded,
            long responseCost, long totalCost, Map<String, String> params,
            boolean isRealTime) {
        if (null == userActionClass) {
            return false;
        }

        try {
            // Only the first call pays for the reflective lookup; later calls go straight to
            // invoke.
            if (null == onUserActionMethod) {
                onUserActionMethod = userActionClass.getMethod(
                        "onUserAction",
                        String.class,
                        boolean.class,
                        long.class,
                        long.class,
                        Map.class,
                        boolean.class,
                        boolean.class
                );
            }
            // The receiver is null because the method is static, and the seventh argument is
            // always true.
            return (boolean) onUserActionMethod.invoke(
                    null,
                    eventCode,
                    isSucceeded,
                    responseCost,
                    totalCost,
                    params,
                    isRealTime,
                    true
            );
        } catch (Exception e) {
            // Reached when the seven-parameter lookup or its invocation throws; the six-parameter
            // lookup runs only while no method has been cached yet.
            try {
                if (null == onUserActionMethod) {
                    onUserActionMethod = userActionClass.getMethod(
                            "onUserAction",
                            String.class,
                            boolean.class,
                            long.class,
                            long.class,
                            Map.class,
                            boolean.class
                    );
                }
                return (boolean) onUserActionMethod.invoke(
                        null,
                        eventCode,
                        isSucceeded,
                        responseCost,
                        totalCost,
                        params,
                        isRealTime
                );
            } catch (Exception e1) {
                DnsLog.w(e1, "Call UserAction.onUserAction() failed");
            }

            // A failure in the fallback is logged and reported as false rather than thrown.
            return false;
        }
    }
}
