package app.core;

import java.util.concurrent.ConcurrentHashMap;

/** Objects registered by key. */
public final class Registry {
    public static final ConcurrentHashMap<String, Object> entries = new ConcurrentHashMap<>();

    private Registry() {
    }

    public static Object lookup(String key) {
        return entries.get(key);
    }
}
