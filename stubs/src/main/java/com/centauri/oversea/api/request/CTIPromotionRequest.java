// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api.request): a promotion query.
package com.centauri.oversea.api.request;

import java.util.ArrayList;

public class CTIPromotionRequest {
    public ArrayList<String> unifiedSkuLists;
    public String paymentMethod;
}
