// Stand-in for the Centauri oversea payment SDK (com.centauri.oversea.api.request): a product query.
package com.centauri.oversea.api.request;

import java.util.ArrayList;

public class CTIProductRequest {
    public ArrayList<String> unifiedSkuLists;
    public String paymentMethod;
}
