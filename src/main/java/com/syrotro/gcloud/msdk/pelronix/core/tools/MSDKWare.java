/* A process-wide key/value store the SDK's modules share (e.g. "all_plugins"). */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import java.util.concurrent.ConcurrentHashMap;

public final class MSDKWare {
    private static final ConcurrentHashMap<String, String> VALUES = new ConcurrentHashMap<>();

    private MSDKWare() {}

    public static void set(String key, String value) {
        VALUES.put(key, value);
    }
}
