/*
 * Holds a list of DNS server configs together with the source they came from (none, local, user or
 * cloud) and a hash. fromJson builds the list from a JSON array, one server per element.
 */
package com.tencent.gcloud.httpdns.core.config;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.DnsServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class HttpUrlConfigs {
    public static final int FROM_CLOUD = 3;
    public static final int FROM_LOCAL = 1;
    public static final int FROM_NONE = 0;
    public static final int FROM_USER = 2;

    public List<DnsServerConfig> mConfigs = new ArrayList<>();
    /**
     * One of the FROM_* codes; the fields are public and written by callers directly.
     */
    public int mFrom = 0;
    public String mHash = "";

    public HttpUrlConfigs(int from, String hash) {
        mFrom = from;
        mHash = hash;
    }


    public static HttpUrlConfigs fromJson(int from, String hash, String configJson) {
        HttpUrlConfigs results = new HttpUrlConfigs(from, hash);
        // Empty or null JSON gives an object with no configs rather than null.
        if (TextUtils.isEmpty(configJson)) {
            return results;
        }
        try {
            JSONArray jsonArray = new JSONArray(configJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read as a string and parsed on its own; elements that parse to
                // null are skipped.
                String json = jsonArray.getString(i);
                DnsServerConfig config = DnsServerConfig.parse(json);
                if (config != null) {
                    results.mConfigs.add(config);
                }
            }
        } catch (Exception e) {
        }
        return results;
    }
}
