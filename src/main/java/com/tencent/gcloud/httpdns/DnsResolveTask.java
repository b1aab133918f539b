/*
 * One HttpDNS lookup. Channel 0 uses the system resolver; otherwise each server of the configs is
 * asked over HTTP (reply "ip;ip,ttl|clientip", encrypted with the server key when it has one),
 * with the retry counts of ConfigManager, then AAAA when IPv6 is wanted. Fresh answers are cached
 * by DnsCacheManager; a cached answer is marked isCache=1.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.core.config.ConfigManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class DnsResolveTask implements Runnable {
    /** host[:port] the HttpDNS servers are reached at; null (the default) keeps each config's own host. */
    public static volatile String sServerAddress;

    private final Context context;
    private final int channel;
    private final String host;
    private final String clientIp;
    private final int timeoutMs;
    private final boolean needIpV6;
    private final HttpUrlConfigs configs;
    private final String[] addrs = {"0", "0"};
    private final Map<String, String> reportParams = new HashMap<>();
    private long costTime;

    public DnsResolveTask(Context context, int channel, String host, String clientIp, int timeoutMs,
                          boolean needIpV6, HttpUrlConfigs configs) {
        this.context = context;
        this.channel = channel;
        this.host = host;
        this.clientIp = clientIp;
        this.timeoutMs = timeoutMs;
        this.needIpV6 = needIpV6;
        this.configs = configs;
    }

    @Override
    public void run() {
        long start = SystemClock.elapsedRealtime();
        reportParams.put("domain", host);
        reportParams.put("channel", String.valueOf(channel));
        String[] cached = DnsCacheManager.get(host);
        if (cached != null) {
            addrs[0] = cached[0];
            addrs[1] = cached[1];
            reportParams.put("isCache", "1");
        } else if (channel == 0) {
            resolveLocal();
            reportParams.put("isCache", "0");
        } else {
            resolveHttp();
            reportParams.put("isCache", "0");
        }
        costTime = SystemClock.elapsedRealtime() - start;
        reportParams.put("hdns_ip", getAddrs());
        reportParams.put("hdns_time", String.valueOf(costTime));
    }

    private void resolveLocal() {
        try {
            for (InetAddress a : InetAddress.getAllByName(host)) {
                int slot = a instanceof Inet6Address ? 1 : 0;
                if ("0".equals(addrs[slot])) {
                    addrs[slot] = a.getHostAddress();
                }
            }
        } catch (Exception e) {
            DnsLog.w(e, "local dns failed: %s", host);
        }
    }

    private void resolveHttp() {
        if (configs == null || configs.mConfigs.isEmpty()) {
            reportParams.put("errorCode", "1");
            return;
        }
        int ttl = 0;
        for (DnsServerConfig config : configs.mConfigs) {
            String[] reply = query(ConfigManager.getHttpDnsUrl(config, host), config.key,
                    ConfigManager.getHttpInetRetryCount());
            if (reply != null) {
                addrs[0] = firstIp(reply[0], false);
                ttl = parseInt(reply[1]);
                reportParams.put("clientIP", reply[2]);
            }
            if (needIpV6) {
                String[] reply6 = query(ConfigManager.getHttpDnsInet6Url(config, host), config.key,
                        ConfigManager.getHttpInet6RetryCount());
                if (reply6 != null) {
                    addrs[1] = firstIp(reply6[0], true);
                }
            }
            if (!"0".equals(addrs[0]) || !"0".equals(addrs[1])) {
                break;
            }
        }
        reportParams.put("ttl", String.valueOf(ttl));
        if (!TextUtils.isEmpty(clientIp)) {
            reportParams.put("clientIp", clientIp);
        }
        if ("0".equals(addrs[0]) && "0".equals(addrs[1])) {
            reportParams.put("errorCode", "2");
        } else {
            DnsCacheManager.put(host, addrs.clone(), ttl);
        }
    }

    /** {ips, ttl, clientip} of the first answered try, or null. */
    private String[] query(String url, String key, int tries) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (sServerAddress != null) {
            url = url.replaceFirst("^http://[^/]+", "http://" + sServerAddress);
        }
        for (int i = 0; i < Math.max(1, tries); i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(timeoutMs);
                conn.setReadTimeout(timeoutMs);
                if (conn.getResponseCode() != 200) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[1024];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                String body = DomainEncryptor.decrypt(out.toString("UTF-8").trim(), key);
                DnsLog.d("HttpDns reply for %s: %s", host, body);
                int bar = body.indexOf('|');
                String main = bar < 0 ? body : body.substring(0, bar);
                int comma = main.lastIndexOf(',');
                return new String[]{comma < 0 ? main : main.substring(0, comma),
                        comma < 0 ? "0" : main.substring(comma + 1), bar < 0 ? "" : body.substring(bar + 1)};
            } catch (Exception e) {
                DnsLog.w(e, "HttpDns query failed, try %d", i + 1);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }

    private static String firstIp(String ips, boolean v6) {
        for (String ip : ips.split(";")) {
            ip = ip.trim();
            if (v6 ? HttpDnsUtils.isIpv6(ip) : HttpDnsUtils.isIpv4(ip)) {
                return ip;
            }
        }
        return "0";
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public String getAddrs() {
        return addrs[0] + ";" + addrs[1];
    }

    public String[] getAddrArray() {
        return addrs.clone();
    }

    public long getCostTime() {
        return costTime;
    }

    public Map<String, String> getReportParams() {
        return reportParams;
    }
}
