/*
 * Stand-in for RAFT Measure: SLI values are kept per component and metric and logged.
 */
package com.tencent.raft.measure;

import android.content.Context;
import android.util.Log;

import com.tencent.raft.measure.config.RAFTComConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RAFTMeasure {
    public static final Map<String, Object> REPORTED = new ConcurrentHashMap<>();

    public static void enableCrashMonitor(Context context, RAFTComConfig config) {
        REPORTED.put(config.name + "@" + config.version + "/crash_monitor", true);
    }

    public static void reportSuccess(Context context, RAFTComConfig config, String sli, boolean success) {
        put(config, sli, success);
    }

    public static void reportAvg(Context context, RAFTComConfig config, String sli, long value) {
        put(config, sli, value);
    }

    private static void put(RAFTComConfig config, String sli, Object value) {
        REPORTED.put(config.name + "@" + config.version + "/" + sli, value);
        Log.i("RAFTMeasure", config.name + " " + sli + "=" + value);
    }
}
