/*
 * Finds the application Context without one being passed in, by using reflection on the platform's
 * ActivityThread to get the current Application. The result is cached in a static field after the
 * first successful lookup.
 */
package com.tencent.gcloud.httpdns.networkchange;

import android.content.Context;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.lang.reflect.Method;

public class ContextHelper {

    private static Context sAppContext;

    private static Object getActivityThread() {

        Object sCurrentActivityThread = null;

        try {

            // Reflection failures are logged and give null, which getApplicationContext then
            // handles in its own catch.
            Class sActivityThreadClass = Class.forName("android.app.ActivityThread");
            Method sCurrentActivityThreadMethod = sActivityThreadClass.getMethod("currentActivityThread");
            sCurrentActivityThreadMethod.setAccessible(true);
            sCurrentActivityThread = sCurrentActivityThreadMethod.invoke(sActivityThreadClass);

        } catch (Exception e) {
            DnsLog.e(e, "ContextHelper getActivityThread failed");
        }

        return sCurrentActivityThread;
    }

    public static Context getApplicationContext() {

        // Returns the cached Context; only a non-null result is kept, so a failed lookup is tried
        // again on the next call.
        if (sAppContext != null) {
            return sAppContext;
        }

        try {

            Object sCurrentActivityThread = getActivityThread();

            // A null activity thread throws here; the exception is caught and null is returned.
            Method sApplication = sCurrentActivityThread.getClass().getMethod("getApplication");

            sAppContext = (Context) sApplication.invoke(sCurrentActivityThread);

        } catch (Exception e) {
            DnsLog.e(e, "ContextHelper getContext failed");
        }

        return sAppContext;
    }
}
