/*
 * Static front door to the HTTP DNS settings. Local values (app id, dns id, open id, timeout, key)
 * are kept in AppConfigStore through setters that ignore null or empty input and trim what they
 * keep. Remote values (channel, hdk, retry counts) come from RemoteConfigReader, so a provider
 * must be set with setRemoteConfigProvider before those getters return anything but their
 * fallbacks. Request URLs are built by HttpUrlBuilder from a DnsServerConfig and a domain.
 */
package com.tencent.gcloud.httpdns.core.config;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.DnsServerConfig;
import com.tencent.gcloud.httpdns.base.log.DnsLog;

public final class ConfigManager {
    public static final String DNS_CHANNEL_KEY = "useHttpDns";
    public static final String DNS_HTTP_INET_RETRY_KEY = "hdns_retry_ctl";
    public static final String DNS_HTTP_INET6_RETRY_KEY = "hdns_4a_retry_ctl";

    public static String getAppId() {
        return AppConfigStore.appId;
    }

    public static int getDnsChannel() {
        // Remote getters time the provider lookup with elapsedRealtime and log the value and the
        // cost, so a slow provider shows up in the debug log.
        long start = SystemClock.elapsedRealtime();
        int ret = RemoteConfigReader.getDnsChannel();
        DnsLog.d("GetKey::: useHttpDns: %d, cost %d ms", ret, SystemClock.elapsedRealtime() - start);
        return ret;
    }

    public static String getDnsHdk() {
        long start = SystemClock.elapsedRealtime();
        String ret = RemoteConfigReader.getHdk();
        DnsLog.d("GetKey::: hdk: %s, cost %d ms", ret, SystemClock.elapsedRealtime() - start);
        return ret;
    }

    public static String getDnsId() {
        return AppConfigStore.dnsId;
    }

    public static String getDnsKey() {
        return AppConfigStore.getDnsKey();
    }


    public static String getHttpDnsInet6Url(DnsServerConfig config, String domain) {
        // An empty or null domain returns "" without touching the builder; callers treat "" as "no
        // URL".
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        return HttpUrlBuilder.buildInet6Url(config, domain);
    }

    public static String getHttpDnsUrl(DnsServerConfig config, String domain) {
        if (TextUtils.isEmpty(domain)) {
            return "";
        }
        return HttpUrlBuilder.buildUrl(config, domain);
    }

    public static int getHttpInet6RetryCount() {
        long start = SystemClock.elapsedRealtime();
        int ret = RemoteConfigReader.getHttpInet6RetryCount();
        DnsLog.d("GetKey::: hdns_4a_retry_ctl: %d, cost %d ms", ret, SystemClock.elapsedRealtime() - start);
        return ret;
    }

    public static int getHttpInetRetryCount() {
        long start = SystemClock.elapsedRealtime();
        int ret = RemoteConfigReader.getHttpInetRetryCount();
        DnsLog.d("GetKey::: hdns_retry_ctl: %d, cost %d ms", ret, SystemClock.elapsedRealtime() - start);
        return ret;
    }

    public static String getOpenId() {
        return AppConfigStore.openId;
    }

    public static int getTimeout() {
        return AppConfigStore.timeout;
    }

    /**
     * Only channels 0, 1 and 2 are accepted; RemoteConfigReader falls back to 1 for anything else.
     */
    public static boolean isDnsChannelValid(int ret) {
        return ret == 0 || 1 == ret || 2 == ret;
    }

    /**
     * Zero or negative retry counts are rejected, so at least one attempt is always made.
     */
    public static boolean isHttpInetRetryCountValid(int ret) {
        return ret > 0;
    }

    /**
     * True for any id other than "1", including null. With the default dnsId "1" this is false,
     * and HttpUrlBuilder picks its second host.
     */
    public static boolean isIsCooperator(String dnsId) {
        return !"1".equals(dnsId);
    }

    public static void setAppId(String appId) {
        // A blank value never overwrites an earlier one, so a setter cannot clear a field back to
        // its default.
        if (!TextUtils.isEmpty(appId)) {
            AppConfigStore.appId = appId.trim();
        }
    }

    public static void setDnsId(String dnsId) {
        if (TextUtils.isEmpty(dnsId)) {
            return;
        }
        AppConfigStore.dnsId = dnsId.trim();
    }

    public static void setDnsKey(String dnsKey) {
        if (!TextUtils.isEmpty(dnsKey)) {
            AppConfigStore.setDnsKey(dnsKey.trim());
        }
    }

    public static void setOpenId(String openId) {
        if (!TextUtils.isEmpty(openId)) {
            AppConfigStore.openId = openId.trim();
        }
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        RemoteConfigReader.setRemoteConfigProvider(provider);
    }

    public static void setTimeout(int timeout) {
        // Zero or negative timeouts are ignored and the previous value, 2000 by default, stays.
        if (timeout > 0) {
            AppConfigStore.timeout = timeout;
        }
    }
}
