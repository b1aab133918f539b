/* A crash-report plugin (pelronix.crash.<Channel>Crash), built by MSDKPluginCrash. */
package com.syrotro.gcloud.msdk.core.crash;

import java.util.HashMap;

public interface CrashInterface {
    void init();

    void logInfo(int type, String tag, String log);

    void reportException(int type, String name, String reason, String stack, HashMap<String, String> extraInfo);

    void setUserId(String id);

    void setUserValue(String key, String value);
}
