/*
 * Resolves one host name to a LookupResult.
 */
package app.dns.api;

import app.lookup.LookupResult;

public interface DnsResolver {
    LookupResult resolve(String domain);
}
