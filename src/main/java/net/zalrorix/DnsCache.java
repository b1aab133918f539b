/*
 * Process-wide static holders: a concurrent domain-to-HttpDns-result cache plus a plain key list.
 */
package net.zalrorix;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DnsCache {
    public static final ConcurrentHashMap dnsCache = new ConcurrentHashMap();
    public static final ArrayList cacheKeys = new ArrayList();
}
