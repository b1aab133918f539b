package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The game's settings: server host, IPv6 host, local-DNS probe domain and switch, and the whitelist
 * of hosts that cloud probes may target. Set by init (host) and by setTaskConfig (JSON).
 */
public class BaseConfig {
    private String host = "";
    private String v6Host = "";
    private String ldnsDomain = "";
    private boolean ldnsSwitch = false;
    private final ArrayList<String> whiteList = new ArrayList<>();

    public synchronized void setHost(String host) {
        this.host = host;
    }

    public synchronized String getHost() {
        return host;
    }

    public synchronized String getV6Host() {
        return v6Host;
    }

    public synchronized String getLdnsDomain() {
        return ldnsDomain;
    }

    public synchronized boolean getLdnsSwitch() {
        return ldnsSwitch && ldnsDomain.length() > 0;
    }

    /** With no whitelist set every host may be probed; else the host or a parent domain must be listed. */
    public synchronized boolean checkDetectValidByWhiteList(String target) {
        if (whiteList.isEmpty()) {
            return true;
        }
        if (target == null) {
            return false;
        }
        for (String item : whiteList) {
            if (target.equalsIgnoreCase(item) || target.toLowerCase().endsWith("." + item.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /** Keys: host, v6Host, ldnsDomain, ldnsSwitch, whiteList (array); absent keys keep their value. */
    public synchronized boolean parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            host = obj.optString("host", host);
            v6Host = obj.optString("v6Host", v6Host);
            ldnsDomain = obj.optString("ldnsDomain", ldnsDomain);
            ldnsSwitch = obj.optBoolean("ldnsSwitch", ldnsSwitch);
            JSONArray list = obj.optJSONArray("whiteList");
            if (list != null) {
                whiteList.clear();
                for (int i = 0; i < list.length(); i++) {
                    whiteList.add(list.getString(i));
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "parse base config failed:" + e);
            return false;
        }
    }
}
