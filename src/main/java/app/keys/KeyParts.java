package app.keys;

import java.util.concurrent.ConcurrentHashMap;

/** The request secret kept as three slices (keyOne, keyTwo, keyThree); find gives null for a missing slice. */
public final class KeyParts {
    public static final String keyOne = "keyOne";
    public static final String keyTwo = "keyTwo";
    public static final String keyThree = "keyThree";
    private static final ConcurrentHashMap<String, String> parts = new ConcurrentHashMap<>();

    private KeyParts() {
    }

    public static void put(String key, String value) {
        parts.put(key, value);
    }

    public static String find(String key) {
        return parts.get(key);
    }

    public static String get(String key) {
        String value = parts.get(key);
        return value == null ? "" : value;
    }
}
