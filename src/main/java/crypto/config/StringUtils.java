/*
 * FIPS compatibility of algorithms. Kind 1: not FIPS-approved, usable unless the app runs in
 * FIPS-only mode; this build has no FIPS-only mode, so every kind is usable.
 */
package crypto.config;

public final class StringUtils {
    private static final boolean ONLY_FIPS = false;

    private StringUtils() {
    }

    public static boolean isCompatible(int algorithmKind) {
        return !ONLY_FIPS;
    }
}
