/*
 * One HttpDNS server: its host, the dns id sent as "id" and the key for the domain.
 */
package com.tencent.gcloud.httpdns;

import org.json.JSONObject;

public final class DnsServerConfig {
    public String id = "";
    public String host = "";
    public String key = "";

    /** From {"id","host","key"}; null when the text is not such an object or names no host. */
    public static DnsServerConfig parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            DnsServerConfig config = new DnsServerConfig();
            config.id = o.optString("id", "");
            config.host = o.optString("host", "");
            config.key = o.optString("key", "");
            return config.host.isEmpty() ? null : config;
        } catch (Exception e) {
            return null;
        }
    }
}
