// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api.request): one purchase.
package com.centauri.oversea.api.request;

public class CTIPayRequest {
    public String payInfo;
}
