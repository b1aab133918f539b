/*
 * Holds the HttpDNS key (dnsKey) used to encrypt queried domains.
 */
package com.tencent.gcloud.httpdns;

public final class DnsKeyStore {
    private static volatile String sKey = "";

    public static String getKey() {
        return sKey;
    }

    public static void setKey(String key) {
        sKey = key == null ? "" : key;
    }
}
