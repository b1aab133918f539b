/* Loads the MSDK native library; the Java side logs through MSDKPIXLogger until it has loaded. */
package com.syrotro.gcloud.msdk.pelronix.core;

public final class NDKHelper {
    private static volatile boolean cppReady;

    private NDKHelper() {}

    public static boolean isCppReady() {
        return cppReady;
    }

    public static void loadSO() {
        try {
            System.loadLibrary("MSDKPIXCore");
            cppReady = true;
        } catch (Throwable t) {
            android.util.Log.w("MSDKPIX", "MSDKPIXCore library not loaded: " + t.getMessage());
        }
    }
}
