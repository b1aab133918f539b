// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api.request): the game identity for init.
package com.centauri.oversea.api.request;

public class CTIGameRequest {
    public String serverId;
    public String roleId;
    public String offerId;
    public String providerOfferId;
    public String openId;
    public final MpInfo mpInfo = new MpInfo();

    public static class MpInfo {
        public String payChannel;
    }
}
