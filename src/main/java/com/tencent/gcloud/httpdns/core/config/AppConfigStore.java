/*
 * Package-private static defaults shared by ConfigManager and HttpUrlBuilder; the DNS key is
 * delegated to DnsKeyStore, not held here.
 */
package com.tencent.gcloud.httpdns.core.config;

import com.tencent.gcloud.httpdns.DnsKeyStore;

final class AppConfigStore {
    static String appId = "";
    static String dnsId = "1";
    static int timeout = 2000;

    static String openId = "NULL";

    public static String getDnsKey() {
        return DnsKeyStore.getKey();
    }

    public static void setDnsKey(String key) {
        DnsKeyStore.setKey(key);
    }
}
