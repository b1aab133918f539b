// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api.request): the product query callback.
package com.centauri.oversea.api.request;

import java.util.List;
import java.util.Map;

public interface CTIProductCallback {
    void onSuccess(List<Map<String, Object>> offers);

    void onError(int code, String msg);
}
