// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api.request): the older product query callback.
package com.centauri.oversea.api.request;

public interface ICTIProductInfoCallback {
    void onProductInfoResp(String info);
}
