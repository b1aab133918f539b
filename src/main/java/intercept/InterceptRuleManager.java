/*
 * Rules and parameters the H5 pay page sends through the alert protocol.
 */
package intercept;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.jsbridge.InterceptRule;

public class InterceptRuleManager {
    public final ArrayList<InterceptRule> rules = new ArrayList<>();
    public final HashMap<String, String> params = new HashMap<>();

    public void handleParams(Map<String, String> map) {
        params.putAll(map);
    }

    /** The first rule url the page gave, else "". */
    public String getDefaultUrl() {
        for (InterceptRule r : rules) {
            if (r.url != null && !r.url.isEmpty()) return r.url;
        }
        return "";
    }
}
