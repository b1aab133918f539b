/*
 * Reads remote settings through an injected provider and supplies a default whenever no provider
 * is set. Each getter copies the static field into a local first, so the null check and the call
 * use the same provider even if it is replaced in between.
 */
package com.tencent.gcloud.httpdns.core.config;

public final class RemoteConfigReader {
    private static IRemoteConfigProvider remoteConfigProvider;

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        remoteConfigProvider = provider;
    }

    public static String getHdk() {
        IRemoteConfigProvider provider = remoteConfigProvider;
        return provider == null ? "" : provider.getString("hdk", "");
    }

    public static int getHttpInet6RetryCount() {
        IRemoteConfigProvider provider = remoteConfigProvider;
        // Default 1; the value from the provider is returned with no range check.
        return provider == null ? 1 : provider.getInt("hdns_4a_retry_ctl", 1);
    }

    public static int getHttpInetRetryCount() {
        IRemoteConfigProvider provider = remoteConfigProvider;
        if (provider == null) {
            return 3;
        }
        int ret = provider.getInt("hdns_retry_ctl", 3);
        // Values of 0 or below fall back to 3, the same as having no provider.
        return ConfigManager.isHttpInetRetryCountValid(ret) ? ret : 3;
    }

    public static int getDnsChannel() {
        IRemoteConfigProvider provider = remoteConfigProvider;
        if (provider == null) {
            return 1;
        }
        int ret = provider.getInt("useHttpDns", 1);
        // Anything other than 0, 1 or 2 falls back to 1; for example a remote 5 gives 1.
        return ConfigManager.isDnsChannelValid(ret) ? ret : 1;
    }
}
