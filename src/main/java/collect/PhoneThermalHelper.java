/*
 * Read-only map built from alternating keys and values (keys at even slots, values at odd ones).
 */
package collect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PhoneThermalHelper {
    public static final Map EMPTY = Collections.emptyMap();

    private PhoneThermalHelper() {
    }

    /** The first size pairs of keysAndValues; a repeated key keeps its last value. */
    public static Map<String, String> build(int size, Object[] keysAndValues, Object builder) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            map.put((String) keysAndValues[2 * i], (String) keysAndValues[2 * i + 1]);
        }
        return Collections.unmodifiableMap(map);
    }
}
