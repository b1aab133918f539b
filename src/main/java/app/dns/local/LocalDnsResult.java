/*
 * Addresses from the system resolver; "0" stands for a missing address of a family.
 */
package app.dns.local;

import app.lookup.LookupResult;

public final class LocalDnsResult extends LookupResult {
    public static final LocalDnsResult EMPTY = new LocalDnsResult(new String[0]);
    public final String[] addresses;

    public LocalDnsResult(String[] addresses) {
        this.addresses = addresses;
    }

    public String getIpv4() {
        for (String a : addresses) {
            if (a.indexOf('.') > 0 && a.indexOf(':') < 0) {
                return a;
            }
        }
        return "0";
    }

    public String getIpv6() {
        for (String a : addresses) {
            if (a.indexOf(':') >= 0) {
                return a;
            }
        }
        return "0";
    }
}
