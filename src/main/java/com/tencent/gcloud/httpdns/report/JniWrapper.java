/*
 * Thin guard around the native Jni entry points used by ReportBridge. Each method forwards exactly
 * one call and turns any Throwable, including Errors and not just Exceptions, into a failure value
 * instead of letting it propagate.
 */
package com.tencent.gcloud.httpdns.report;

final class JniWrapper {
    /**
     * Equals ReportBridge.INVALID_EVENT_TOKEN, so a creation failure here is seen by callers as an
     * invalid token.
     */
    public static final long INVALID_EVENT = 0L;

    public JniWrapper() {
    }

    public static long createReportEvent(int environment, String eventName) {
        try {
            // Whatever token the native side returns is passed through unchanged; only a thrown
            // failure maps to INVALID_EVENT.
            return Jni.createReportEvent(environment, eventName);
        } catch (Throwable e) {
            return INVALID_EVENT;
        }
    }

    public static boolean destroyReportEvent(long token) {
        try {
            Jni.destroyReportEvent(token);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean addSS(long token, String keyName, String value) {
        try {
            Jni.addSS(token, keyName, value);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean addIS(long token, int keyId, String value) {
        try {
            Jni.addIS(token, keyId, value);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean addIL(long token, int keyId, long value) {
        try {
            Jni.addIL(token, keyId, value);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean report(long token) {
        try {
            Jni.report(token);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
