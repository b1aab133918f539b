/*
 * Reading stored shared_preferences values back: a string with the list prefix (not followed by !)
 * is decoded by the list encoder, one with the double prefix becomes a Double, anything else is
 * returned as stored.
 */
package prefs;

import java.util.Set;

import listcodec.ListEncoder;

public final class PreferenceValues {
    static final String LIST_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu";
    static final String DOUBLE_PREFIX = "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu";

    private PreferenceValues() {
    }

    public static Object decodeValue(Object value, ListEncoder encoder) {
        if (value instanceof String) {
            String text = (String) value;
            if (text.startsWith(LIST_PREFIX) && !text.startsWith(LIST_PREFIX + "!")) {
                return encoder.decode(text.substring(LIST_PREFIX.length()));
            }
            if (text.startsWith(DOUBLE_PREFIX)) {
                return Double.valueOf(text.substring(DOUBLE_PREFIX.length()));
            }
        }
        return value;
    }

    /** Whether the entry may be read: in the allow list (or no list given) and of a storable type. */
    public static boolean isAllowedKey(String key, Object value, Set<String> allowList) {
        if (allowList != null && !allowList.contains(key)) {
            return false;
        }
        return value instanceof Boolean || value instanceof Long || value instanceof Integer
                || value instanceof String || value instanceof Double || value instanceof Float;
    }
}
