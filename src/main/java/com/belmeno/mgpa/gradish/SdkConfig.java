/*
 * Decides once per process which of three config sources are active, then answers the logging and
 * domain questions from them in a fixed priority order. The static block triggers loading when the
 * class initializes, and a successful load is never repeated.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONException;

public final class SdkConfig {
    public static final SdkConfig INSTANCE = new SdkConfig();
    private static boolean v1Enabled;
    private static boolean v2Enabled;
    private static boolean appEnabled;
    private static volatile boolean configLoaded;

    private SdkConfig() {
    }

    public final boolean isSdkEnabled() {
        if (v2Enabled) {
            // If v2 loaded, its log flag decides even when that flag is false; v1 is consulted
            // only when v2 didn't load.
            return LocalConfigManager.INSTANCE.isLogEnabled();
        }
        return v1Enabled ? LegacyConfigManager.INSTANCE.isDebug() : false;
    }

    public final String getDefaultValue() {
        return Environment2.Production.getDomain();
    }

    public final String getConfigValue() {
        String domain;
        String cloudUrl;
        // Priority runs v2 domain, then v1 cloud URL, then app domain. Each is used only if its
        // source loaded and the value is non-empty; otherwise the production default is returned.
        if (v2Enabled && (domain = LocalConfigManager.INSTANCE.getDomain()) != null && domain.length() != 0) {
            return domain;
        }

        if (v1Enabled && (cloudUrl = LegacyConfigManager.INSTANCE.getCloudUrl()) != null && cloudUrl.length() != 0) {
            return cloudUrl;
        }

        if (appEnabled) {
            String appDomain = AppConfigManager2.INSTANCE.getDomain();
            if (appDomain != null && appDomain.length() != 0) {
                return appDomain;
            }
        }

        return getDefaultValue();
    }

    public final synchronized void loadSdkConfig() {
        try {
            if (configLoaded) {
                return;
            }

            appEnabled = AppConfigManager2.INSTANCE.init();
            v2Enabled = LocalConfigManager.INSTANCE.loadConfigFile();
            v1Enabled = LegacyConfigManager.INSTANCE.loadLocalConfig();
            // Set only after all three loads finish without throwing. A failed attempt leaves it
            // false so the next call retries, and flags assigned before the exception keep their
            // values.
            configLoaded = true;
        } catch (Exception e) {
            LogUtil.error("Failed to load sdk config", e);
        }

        // Skipped on the early return above, so the result is logged only when a load was actually
        // attempted.
        LogUtil.print("load sdk config result, app: " + appEnabled + ", v2: " + v2Enabled + ", v1: " + v1Enabled);
    }

    public final boolean isV2ConfigValid() throws JSONException {
        return LocalConfigManager.INSTANCE.isConfigFresh();
    }

    // Static initializer
    static {
        // INSTANCE is assigned earlier in textual order, so it is non-null when this block runs.
        INSTANCE.loadSdkConfig();
    }
}
