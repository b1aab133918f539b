/*
 * Normalizes keys for case-insensitive matching.
 */
package util;

import java.util.Locale;

public final class StringNormalizer {
    private StringNormalizer() {
    }

    public static String normalizeKey(String key) {
        return key.toLowerCase(Locale.US);
    }
}
