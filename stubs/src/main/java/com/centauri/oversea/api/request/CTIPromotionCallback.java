// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api.request): the promotion query callback.
package com.centauri.oversea.api.request;

import java.util.List;
import java.util.Map;

public interface CTIPromotionCallback {
    void onPromotionResponse(String providerOfferId, String promotionActivityId, List<Map<String, Object>> bagLists,
            String appId, Map<String, Object> data);

    void onError(int code, String msg);
}
