/*
 * Builds the request URLs sent to an HTTP DNS server and supplies the fallback server config. The
 * domain is encrypted with the config's key, placed into a query with the config's id, and a
 * timestamp is appended. The IPv6 variant is the same URL plus an AAAA type parameter.
 */
package com.tencent.gcloud.httpdns.core.config;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.DnsServerConfig;
import com.tencent.gcloud.httpdns.DomainEncryptor;

import java.util.Locale;

import util.StringUtils;

public final class HttpUrlBuilder {

    public static DnsServerConfig createDefaultConfig() {
        DnsServerConfig config = new DnsServerConfig();
        config.id = AppConfigStore.dnsId;
        // The host is one of two fixed addresses, chosen by whether the current dnsId counts as a
        // cooperator.
        config.host = ConfigManager.isIsCooperator(config.id) ?
                "119.29.29.29" : "182.254.116.117";
        config.key = ConfigManager.getDnsKey();
        return config;
    }

    public static HttpUrlConfigs getDefaultConfigs() {
        // The fallback set is marked FROM_NONE with an empty hash and always holds exactly one
        // config.
        HttpUrlConfigs configs = new HttpUrlConfigs(HttpUrlConfigs.FROM_NONE, "");
        configs.mConfigs.add(createDefaultConfig());
        return configs;
    }

    private static String getTimestampParam() {
        return "&tsts=" + System.currentTimeMillis();
    }

    public static String buildUrl(DnsServerConfig config, String domain) {
        // Returns "" on any missing input: null config, empty domain, an empty encryption result
        // or an empty id.
        if (config == null || TextUtils.isEmpty(domain)) {
            return "";
        }
        String encryptedDomain = DomainEncryptor.encrypt(domain, config.key);
        if (TextUtils.isEmpty(encryptedDomain) || TextUtils.isEmpty(config.id)) {
            return "";
        }
        // Locale.US keeps the formatting the same whatever the device locale is.
        String url = String.format(
            Locale.US,
            "http://%s/d?dn=%s&clientip=1&ttl=1&id=%s",
            config.host,
            encryptedDomain,
            config.id
        );
        // The tsts parameter carries the current wall-clock milliseconds, so every built URL is
        // different.
        return TextUtils.isEmpty(url) ? "" : com.tencent.beacon.core.wup.d_2.p(url).append(getTimestampParam()).toString();
    }

    public static String buildInet6Url(DnsServerConfig config, String domain) {
        String inetUrl = buildUrl(config, domain);
        // Built on the IPv4 URL, so an empty IPv4 result also gives "" here instead of a bare type
        // parameter.
        return TextUtils.isEmpty(inetUrl) ? "" : StringUtils.concat(inetUrl, "&type=aaaa");
    }

}
