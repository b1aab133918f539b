/*
 * Creation extras: values by key.
 */
package extras;

import java.util.LinkedHashMap;

public abstract class ExtrasBase {
    public final LinkedHashMap<Object, Object> map = new LinkedHashMap<>();

    public Object get(Object key) {
        return map.get(key);
    }
}
