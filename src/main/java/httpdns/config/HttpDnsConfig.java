/*
 * HTTP DNS switches and the server the queries go to.
 */
package httpdns.config;

public final class HttpDnsConfig {
    /** Network changes flush the DNS cache when set. */
    public static boolean cleanCacheOnNetworkChange = true;
    /** host[:port] of the HTTP DNS server; tests point it at a loopback server. */
    public static String server = "203.0.113.1";
}
