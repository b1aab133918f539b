// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api.request): the older promotion query callback.
package com.centauri.oversea.api.request;

public interface ICTIPromotionCallback {
    void onPromotionInfoResp(String info);
}
