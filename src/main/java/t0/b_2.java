/*
 * Preferences: named values (String, Integer, Long, Boolean, Float, Double); frozen ones are read-only.
 */
package t0;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class b_2 {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();
    private boolean frozen;

    public b_2(boolean frozen) {
        this.frozen = frozen;
    }

    public Map<String, Object> asMap() {
        return Collections.unmodifiableMap(values);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /** A copy that can be changed. */
    public b_2 toMutable() {
        b_2 copy = new b_2(false);
        copy.values.putAll(values);
        return copy;
    }

    public void set(String key, Object value) {
        if (frozen) {
            throw new IllegalStateException("Do not mutate preferences once returned to DataStore.");
        }
        values.put(key, value);
    }

    public void freeze() {
        frozen = true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof b_2 && ((b_2) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
