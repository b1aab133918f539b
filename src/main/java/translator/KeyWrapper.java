/*
 * The device-state translator: "temperature" in an iAware report becomes the game kit's
 * "TempCurLevel"; other keys pass as they are. Its singleton also holds the Huawei haptics adapter
 * once the game kit has set it up.
 */
package translator;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeyWrapper implements Translator {
    public static KeyWrapper stateTranslator;
    private static final KeyWrapper instance = new KeyWrapper(0);
    public Object adapter;

    public static KeyWrapper getInstance() {
        return instance;
    }

    public KeyWrapper(int kind) {
    }

    @Override
    public String translate(String packageName, String report) {
        try {
            JSONObject in = new JSONObject(report);
            if (in.has("temperature")) {
                in.put("TempCurLevel", in.get("temperature"));
                in.remove("temperature");
            }
            return in.toString();
        } catch (JSONException e) {
            return report;
        }
    }
}
