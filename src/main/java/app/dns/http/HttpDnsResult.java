/*
 * One HTTP DNS answer: the IPv4 list, its ttl and the client ip the server saw.
 */
package app.dns.http;

import app.lookup.LookupResult;

public final class HttpDnsResult extends LookupResult {
    public static final HttpDnsResult EMPTY = new HttpDnsResult(new String[0], 0, "");
    public final String[] ips;
    public final int ttl;
    public final String clientIp;
    /** The ';'-joined ips, filled in on first report. */
    public String ipsText;

    public HttpDnsResult(String[] ips, int ttl, String clientIp) {
        this.ips = ips;
        this.ttl = ttl;
        this.clientIp = clientIp;
    }

    public String getIpv4() {
        return ips.length > 0 && !ips[0].isEmpty() ? ips[0] : "0";
    }
}
