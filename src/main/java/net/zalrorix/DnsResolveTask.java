/*
 * Resolves one domain to addresses chosen by the current network stack type. On a DnsCache hit it
 * reuses the cached HttpDns result, and queries local DNS only on dual stack or IPv6-only stack. On a miss it runs
 * the local and HttpDns queries in parallel on the query executor and waits up to
 * CommonUtils.defaultTimeout milliseconds. The chosen addresses are stored in a KeysetWrapper. The
 * result, the resolved and fromCache flags, and the query timings are the state that toReportMap
 * later reads. toReportMap gives meaningful output only after run has finished.
 */
package net.zalrorix;

import android.text.TextUtils;

import app.keyset.KeysetWrapper;

import app.util.CommonUtils;

import app.view.DnsQueryTask;

import connection.service.MultiTypeHandler;

import httpdns.HttpDnsLogger;

import app.dns.http.HttpDnsResult;
import app.dns.local.LocalDnsResult;
import range.Endpoint;
import net.executor.DnsExecutors;
import net.query.DnsQuery;
import net.regex.AddressLookupHandler;
import net.stack.NetworkStack;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class DnsResolveTask implements Runnable {
    public HttpDnsResult hostDns = HttpDnsResult.EMPTY;

    /**
     * "0" is the sentinel for no domain. A null or empty constructor argument keeps it, and run
     * then returns immediately.
     */
    public String domain = "0";
    public LocalDnsResult localDns = LocalDnsResult.EMPTY;
    public KeysetWrapper result = null;
    /**
     * Set only at the end of run. Until then toReportMap returns an empty map.
     */
    public boolean resolved = false;
    public final DnsQuery hdnsQuery;
    public final DnsQuery ldnsQuery;
    public boolean fromCache = false;

    public DnsResolveTask(String str) {
        if (!TextUtils.isEmpty(str)) {
            this.domain = str;
        }
        this.ldnsQuery = new DnsQuery(new MultiTypeHandler(3), 4);
        this.hdnsQuery = new DnsQuery(new MultiTypeHandler(1), 4);
    }

    /**
     * Builds the report only after resolution. ldns_ip is "v4,v6", or empty when both local
     * addresses are "0".
     */
    public final HashMap toReportMap() {
        HashMap hashMap = new HashMap(9);
        if (!this.resolved) {
            return hashMap;
        }
        hashMap.put("domain", this.domain);
        hashMap.put("dns", this.result.toString());
        hashMap.put("isCache", String.valueOf(this.fromCache));
        hashMap.put("ldns_ip", "0".equals(this.localDns.getIpv4()) && "0".equals(this.localDns.getIpv6()) ? "" : this.localDns.getIpv4() + "," + this.localDns.getIpv6());
        hashMap.put("ldns_time", String.valueOf(this.ldnsQuery.costTime));
        HttpDnsResult hdnsResult = this.hostDns;
        // hdns_ip is computed once and cached on the result object, so later reports reuse the
        // same text.
        if (hdnsResult.ipsText == null) {
            StringBuilder sb = new StringBuilder();
            String[] addresses = (String[]) hdnsResult.ips;
            int i = 0;
            int length = addresses.length;
            // A missing or malformed address leaves the list empty.
            while (i < length) {
                String address = addresses[i];
                // Valid addresses are joined with ';'. The first null or pattern-mismatched entry
                // empties the whole list. For example, two valid entries a and b give "a;b", but a
                // followed by a bad entry gives "".
                if (address != null && AddressLookupHandler.addressPattern.matcher(address).matches()) {
                    sb.append(address);
                    sb.append(';');
                    i++;
                } else {
                    sb.setLength(0);
                    break;
                }
            }
            if (sb.length() > 0) {
                // This drops the trailing separator left by the loop.
                sb.setLength(sb.length() - 1);
            }
            hdnsResult.ipsText = sb.toString();
            if (TextUtils.isEmpty(hdnsResult.ipsText)) {
                hdnsResult.ipsText = "";
            }
        }
        hashMap.put("hdns_ip", this.hostDns.ipsText);
        hashMap.put("ttl", String.valueOf(this.hostDns.ttl));
        hashMap.put("clientIP", this.hostDns.clientIp);
        hashMap.put("hdns_time", String.valueOf(this.hdnsQuery.costTime));
        return hashMap;
    }

    @Override
    public final void run() {
        KeysetWrapper wrapper;
        String str = this.domain;
        String str2 = "0";
        if (str2.equals(str)) {
            return;
        }
        // The cache lookup returns null when the domain is absent, which selects the parallel
        // query path below.
        this.hostDns = (HttpDnsResult) DnsCache.dnsCache.get(str);
        DnsQuery localQuery = this.ldnsQuery;
        if (this.hostDns != null) {
            HttpDnsLogger.debug("HttpDns cache hit.");
            // Only on dual stack (3) or IPv6-only stack (2) does a cache hit still need a local
            // query, for the IPv6 address.
            final int queryStackType = NetworkStack.getStackType();
            if (3 == queryStackType || 2 == queryStackType) {
                HttpDnsLogger.debug("Cur network stack needs local IPv6");
                this.localDns = (LocalDnsResult) localQuery.query(str);
            }
            LocalDnsResult ldns = this.localDns;
            HttpDnsResult hdns = this.hostDns;
            if (ldns == null) {
                ldns = LocalDnsResult.EMPTY;
            }
            if (hdns == null) {
                hdns = HttpDnsResult.EMPTY;
            }
            final int stackType = NetworkStack.getStackType();
            // On a cache hit, stack 1 takes the HttpDns IPv4 address. Stack 2 takes local IPv6.
            // Stack 3 pairs HttpDns IPv4 with local IPv6. Any other value yields type 0 with no
            // addresses.
            switch (stackType) {
                case 1:
                    wrapper = new KeysetWrapper(1, new Endpoint(hdns.getIpv4()), null);
                    break;
                case 2:
                    wrapper = new KeysetWrapper(2, null, new Endpoint(ldns.getIpv6()));
                    break;
                case 3:
                    wrapper = new KeysetWrapper(3, new Endpoint(hdns.getIpv4()), new Endpoint(ldns.getIpv6()));
                    break;
                default:
                    wrapper = new KeysetWrapper(0, null, null);
                    break;
            }
            this.result = wrapper;
            this.resolved = true;
            this.fromCache = true;
            return;
        }
        this.hostDns = HttpDnsResult.EMPTY;
        // Both query tasks count this latch down, so await returns true only when both finish
        // within the timeout.
        CountDownLatch latch = new CountDownLatch(2);
        DnsQueryTask ldnsTask = new DnsQueryTask(latch, localQuery, this.domain);
        DnsQuery httpQuery = this.hdnsQuery;
        DnsQueryTask hdnsTask = new DnsQueryTask(latch, httpQuery, this.domain);
        DnsExecutors.queryExecutor.execute(ldnsTask);
        DnsExecutors.queryExecutor.execute(hdnsTask);
        boolean timedOut = true;
        try {
            // An interrupt leaves timedOut true, so it is handled like a timeout.
            timedOut = !latch.await(CommonUtils.defaultTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
        }
        if (timedOut) {
            // On timeout both queries report the full timeout as their cost, whichever one
            // finished.
            httpQuery.costTime = CommonUtils.defaultTimeout;
            localQuery.costTime = CommonUtils.defaultTimeout;
        }
        LocalDnsResult ldnsResult = (LocalDnsResult) ldnsTask.result;
        // Results are read even after a timeout. A task still running leaves null, which keeps the
        // earlier value: EMPTY for HttpDns, and the current localDns.
        if (ldnsResult != null) {
            this.localDns = ldnsResult;
        }
        HttpDnsResult hdnsResult = (HttpDnsResult) hdnsTask.result;
        if (hdnsResult != null) {
            this.hostDns = hdnsResult;
            if (!"0".equals(hdnsResult.getIpv4())) {
                DnsCache.dnsCache.put(this.domain, hdnsResult);
            }
        }
        LocalDnsResult ldns2 = this.localDns;
        HttpDnsResult hdns2 = this.hostDns;
        if (ldns2 == null) {
            ldns2 = LocalDnsResult.EMPTY;
        }
        if (hdns2 == null) {
            hdns2 = HttpDnsResult.EMPTY;
        }
        final int stackType2 = NetworkStack.getStackType();
        // "0" marks a missing HttpDns address; the local one is used instead.
        switch (stackType2) {
            // Stack 1 example: if the HttpDns IPv4 address is "0", the local IPv4 address is used,
            // otherwise the HttpDns one. Stack 2 always uses the local IPv6 address.
            case 1:
                String hostname = hdns2.getIpv4();
                if (str2.equals(hostname)) {
                    wrapper = new KeysetWrapper(1, new Endpoint(ldns2.getIpv4()), null);
                } else {
                    wrapper = new KeysetWrapper(1, new Endpoint(hostname), null);
                }
                break;
            case 2:
                wrapper = new KeysetWrapper(2, null, new Endpoint(ldns2.getIpv6()));
                break;
            case 3:
                String hostname2 = hdns2.getIpv4();
                if (str2.equals(hostname2)) {
                    wrapper = new KeysetWrapper(3, new Endpoint(ldns2.getIpv4()), new Endpoint(ldns2.getIpv6()));
                } else {
                    wrapper = new KeysetWrapper(3, new Endpoint(hostname2), new Endpoint(ldns2.getIpv6()));
                }
                break;
            default:
                wrapper = new KeysetWrapper(0, null, null);
                break;
        }
        this.result = wrapper;
        this.resolved = true;
        this.fromCache = false;
    }

}
