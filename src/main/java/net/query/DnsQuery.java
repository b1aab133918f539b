/*
 * Runs one resolver for a domain and records how long it took.
 */
package net.query;

import android.os.SystemClock;

import app.dns.api.DnsResolver;
import app.lookup.LookupResult;

public final class DnsQuery {
    public final DnsResolver resolver;
    /** Milliseconds of the last query. */
    public long costTime;

    /** The second argument (the resolver's slot, 4 for both lookups) does not change a query. */
    public DnsQuery(DnsResolver resolver, int slot) {
        this.resolver = resolver;
    }

    public LookupResult query(String domain) {
        long start = SystemClock.elapsedRealtime();
        try {
            return resolver.resolve(domain);
        } finally {
            costTime = SystemClock.elapsedRealtime() - start;
        }
    }
}
