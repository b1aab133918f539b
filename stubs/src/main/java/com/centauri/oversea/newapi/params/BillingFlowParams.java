/* Stand-in for the Centauri SDK's pay parameters, as name/value pairs. */
package com.centauri.oversea.newapi.params;

import java.util.LinkedHashMap;

public final class BillingFlowParams {
    public final LinkedHashMap<String, String> values = new LinkedHashMap<>();
}
