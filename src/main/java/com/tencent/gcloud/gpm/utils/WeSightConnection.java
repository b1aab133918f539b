/*
 * Bridges GPM identifiers to the CrashSight crash-reporting SDK by calling static CrashReport
 * methods through reflection, so an SDK build without those methods only produces a debug log.
 * GetCSDeviceId reads the backend device id, and setConnectionUUids pushes three ids into the SDK.
 */
package com.tencent.gcloud.gpm.utils;

import com.dravovik.crashsight.crashreport.CrashReport;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeSightConnection {

    public static String GetCSDeviceId() {
        try {
            // Returns "" when the method is missing or the call fails. A value the SDK returns,
            // including null, is passed back unchanged.
            Method setTidMethod = CrashReport.class.getMethod("getBackendDeviceId");
            return (String)setTidMethod.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException e) {
            GPMLogger.d("GetCSDeviceId: " + e.getMessage());
        }
        return "";
    }

    public static void setConnectionUUids(String trackId, String sessionId, String appProcessId) {
        try {
            /**
             * crash sight SDK
             */
            Method setTidMethod = CrashReport.class.getMethod("setTraceUUID", new Class[]{String.class});
            Method setSidMethod = CrashReport.class.getMethod("setSessionUUID", new Class[]{String.class});
            Method setAppProcessIdMethod = CrashReport.class.getMethod("setMatchUUID", new Class[]{String.class});
        
            // All three lookups finish before any call, so one missing method means none of the
            // ids is set. An exception thrown by one call stops the calls after it.
            setTidMethod.invoke(null, trackId);
            setSidMethod.invoke(null, sessionId);
            setAppProcessIdMethod.invoke(null, appProcessId);
        } catch (NoSuchMethodException e) {
            GPMLogger.d("set uuid error: " + e.getMessage());
        } catch (IllegalAccessException e) {
            GPMLogger.d("set uuid error: " + e.getMessage());
        } catch (InvocationTargetException e) {
            GPMLogger.d("set uuid error: " + e.getMessage());
        } 
    }
}
