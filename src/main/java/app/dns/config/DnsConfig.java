/*
 * HTTP DNS query settings.
 */
package app.dns.config;

public final class DnsConfig {
    /** Query mode of the HTTP DNS request (1: encrypted query). */
    public static int MODE = 1;
}
