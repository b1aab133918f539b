/*
 * Base of the answers a DnsResolver gives (local or HTTP DNS).
 */
package app.lookup;

public abstract class LookupResult {
}
