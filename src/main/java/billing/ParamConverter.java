package billing;

import java.util.ArrayList;
import java.util.Map;

import com.centauri.oversea.newapi.params.BillingFlowParams;

import app.network.handler.Param;

/** Turns the pay call's billing params into request params. */
public final class ParamConverter {
    private ParamConverter() {
    }

    public static ArrayList<Param> convert(BillingFlowParams params) {
        ArrayList<Param> out = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.values.entrySet()) {
                out.add(new Param(e.getKey(), e.getValue()));
            }
        }
        return out;
    }
}
