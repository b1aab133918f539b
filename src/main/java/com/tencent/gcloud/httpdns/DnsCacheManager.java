/*
 * HttpDNS answers kept per host until their ttl runs out or the network changes.
 */
package com.tencent.gcloud.httpdns;

import android.os.SystemClock;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DnsCacheManager {
    private static final Map<String, Object[]> sCache = new ConcurrentHashMap<>();

    /** The cached {ipv4, ipv6} of host, or null when absent or expired. */
    public static String[] get(String host) {
        Object[] entry = sCache.get(host);
        if (entry == null) {
            return null;
        }
        if (SystemClock.elapsedRealtime() >= (Long) entry[1]) {
            sCache.remove(host);
            return null;
        }
        return (String[]) entry[0];
    }

    public static void put(String host, String[] addrs, int ttlSec) {
        if (ttlSec > 0) {
            sCache.put(host, new Object[]{addrs, SystemClock.elapsedRealtime() + ttlSec * 1000L});
        }
    }

    public static void clearCache() {
        DnsLog.d("DnsCacheManager clear %d entries", sCache.size());
        sCache.clear();
    }

    public static void onNetworkChanged() {
        clearCache();
    }
}
