/*
 * Stand-in for the Centauri SDK's process-wide data: the payment server IPs and the per-IP network
 * measurements taken from them.
 */
package com.centauri.oversea.comm;

import keyset.IpManager;
import keyset.NetTimeout;

public final class GlobalData {
    private static final GlobalData instance = new GlobalData();
    private final IpManager ipManager = new IpManager();
    private final NetTimeout netTimeout = new NetTimeout();

    public static GlobalData singleton() {
        return instance;
    }

    public IpManager IPManager() {
        return ipManager;
    }

    public NetTimeout NetTimeout() {
        return netTimeout;
    }

    // Session data of the pay flow, and where statistics go (a setting; tests point it at this machine).
    public String openID = "";
    public String offerID = "";
    public String pf = "";
    public String sessionID = "";
    public String sessionType = "";
    public boolean isSendReport = true;
    public String netToken = "";
    public String region = "";
    public String currency = "";
    public String reportDomain = "localhost";

    public String getNetToken() {
        return netToken;
    }

    public String getRegion() {
        return region;
    }

    public String getCurrencyInGw() {
        return currency;
    }

    public String getReportDomain() {
        return reportDomain;
    }
}
