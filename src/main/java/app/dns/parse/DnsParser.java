/*
 * Parses a decrypted HTTP DNS answer "ip1;ip2,ttl|clientip" (the "|clientip" part is optional).
 */
package app.dns.parse;

import app.dns.http.HttpDnsResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DnsParser {
    public static final Pattern PATTERN = Pattern.compile("^([^,|]*),(\\d+)(?:\\|(.*))?$");

    public static HttpDnsResult parse(String answer) {
        Matcher m = PATTERN.matcher(answer.trim());
        if (!m.matches() || m.group(1).isEmpty()) {
            return HttpDnsResult.EMPTY;
        }
        String clientIp = m.group(3) == null ? "" : m.group(3);
        return new HttpDnsResult(m.group(1).split(";"), Integer.parseInt(m.group(2)), clientIp);
    }
}
